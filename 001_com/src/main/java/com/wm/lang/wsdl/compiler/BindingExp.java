package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.OperationBindingInfo;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

/**
 * binding: the portType it binds, its operations and its extensibility elements (soap:binding,
 * http:binding).
 */
public class BindingExp extends Expression
{
    public static void translate(ElementNode node, CompilerWorkspace workspace, String baseIdentifier, QName qname)
	throws WMDocumentException
    {
	String id = createIdentifier("binding", node.getAttributeValue(null, NAME));
	QName type = computeQName(node.getAttributeValue(null, TYPE), node, workspace, id);
	// An unknown portType leaves folder null, and the binding is still created.
	Folder folder = type == null ? null : (Folder)workspace._folders.get(type);
	String comment = null;
	for (Node n = node.getFirstChildWm(); n != null; n = n.getNextSiblingWm()) {
	    if (n.getNodeType() != Node.ELEMENT_NODE)
		continue;
	    // Only the last documentation element is kept.
	    if (n.getLocalNameWm().equals(DOCUMENTATION))
		comment = n.getText();
	    else if (n.getLocalNameWm().equals(OPERATION) && WSDLKeys.WSDL_NS.equals(n.getNamespaceURI()))
		BindingOperationExp.translate((ElementNode)n, workspace, id);
	    else
		ExtendedElementExp.translate((ElementNode)n, workspace, id, WSDLKeys.BINDING);
	}
	// Holds the operations BindingOperationExp appended while the children were translated.
	OperationBindingInfo[] ops = new OperationBindingInfo[workspace._bindingOperations.size()];
	workspace._bindingOperations.copyInto(ops);
	Binding binding = Binding.create(qname, folder, ops, workspace.getExtendedElements(WSDLKeys.BINDING));
	if (comment != null)
	    binding.setComment(comment);
	// Stored under the qname given by the caller, not under one made from the name attribute.
	workspace._bindings.put(qname, binding);
	// Cleared only after they are copied into the binding, so the next binding starts empty. If an
	// exception occurs earlier, they are left in place.
	workspace._bindingOperations.removeAllElements();
	workspace._bindingExtendedElements.removeAllElements();
    }
}
