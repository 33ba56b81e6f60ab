package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.ExtendedAttribute;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.TextNodeBase;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

import java.util.Vector;

/**
 * An extensibility element: kept with its attributes, child elements and text for the component
 * (of kind type) it belongs to.
 */
public class ExtendedElementExp extends Expression
{
    public static void translate(ElementNode node, CompilerWorkspace workspace, String baseIdentifier, int type)
	throws WMDocumentException
    {
	// Added to the list for kind type, where it stays until the builder of that component copies
	// and clears the list.
	workspace.extendedElements(type).addElement(read(node));
    }

    static ExtendedElement read(ElementNode node)
	throws WMDocumentException
    {
	Vector attrs = new Vector();
	for (Attribute a = node.getFirstAttribute(); a != null; a = a.getNext())
	    attrs.addElement(ExtendedAttribute.create(QName.create(a.getNamespaceUri(), a.getLocalNameWm()), a.getValue()));
	Vector children = new Vector();
	StringBuffer text = new StringBuffer();
	for (Node n = node.getFirstChildWm(); n != null; n = n.getNextSiblingWm()) {
	    // Child elements are read recursively, to any depth.
	    if (n instanceof ElementNode)
		children.addElement(read((ElementNode)n));
	    else if (n instanceof TextNodeBase && ((TextNodeBase)n).isTextNode())
		text.append(n.getText());
	}
	ExtendedAttribute[] a = new ExtendedAttribute[attrs.size()];
	attrs.copyInto(a);
	ExtendedElement[] c = new ExtendedElement[children.size()];
	children.copyInto(c);
	ExtendedElement e = ExtendedElement.create(QName.create(node.getNamespaceUri(), node.getLocalNameWm()), a, c);
	// The text is trimmed, and whitespace-only text leaves it null.
	if (text.toString().trim().length() > 0)
	    e.setText(text.toString().trim());
	return e;
    }
}
