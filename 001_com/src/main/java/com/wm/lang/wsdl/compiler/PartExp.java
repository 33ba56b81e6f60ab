package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Part;
import com.wm.lang.wsdl.WSDException;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 * part: its name and the element or type it holds (not both).
 */
public class PartExp extends Expression
{
    public static void translate(ElementNode node, CompilerWorkspace workspace, String baseIdentifier)
	throws WMDocumentException
    {
	String name = node.getAttributeValue(null, NAME);
	// The identifier is relative to baseIdentifier, so errors name the part within its message.
	String id = composeRelativeIdentifier(baseIdentifier, "part", name);
	QName element = computeQName(node.getAttributeValue(null, ELEMENT), node, workspace, id);
	QName type = computeQName(node.getAttributeValue(null, TYPE), node, workspace, id);
	// Giving both element and type is recorded as WSDC-001, but the part is still added. Giving
	// neither raises no error.
	if (element != null && type != null)
	    workspace.addError(id, "WSDC-001", new LocalizedMessage(WSDMessageBundle.class,
		WSDMessageBundle.ELEMENT_AND_TYPE_CANNOT_COEXIST, null));
	workspace._parts.addElement(Part.create(name, element, type));
    }
}
