package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Port;
import com.wm.lang.wsdl.Service;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

import java.util.Vector;

/**
 * service: its ports, in order, and its extensibility elements.
 */
public class ServiceExp extends Expression
{
    public static void translate(ElementNode node, CompilerWorkspace workspace, String baseIdentifier, QName qname)
	throws WMDocumentException
    {
	String id = createIdentifier("service", node.getAttributeValue(null, NAME));
	Vector ports = new Vector();
	String comment = null;
	for (Node n = node.getFirstChildWm(); n != null; n = n.getNextSiblingWm()) {
	    if (n.getNodeType() != Node.ELEMENT_NODE)
		continue;
	    if (n.getLocalNameWm().equals(DOCUMENTATION)) {
		comment = n.getText();
	    } else if (n.getLocalNameWm().equals(PORT) && WSDLKeys.WSDL_NS.equals(n.getNamespaceURI())) {
		PortExp.translate((ElementNode)n, workspace, id);
		Port p = (Port)workspace._ports.get(((ElementNode)n).getAttributeValue(null, NAME));
		// A port listed twice under the same name is added only once; a port PortExp did not
		// register under its name is left out.
		if (p != null && !ports.contains(p))
		    ports.addElement(p);
	    } else {
		ExtendedElementExp.translate((ElementNode)n, workspace, id, WSDLKeys.SERVICE);
	    }
	}
	Port[] pa = new Port[ports.size()];
	ports.copyInto(pa);
	Service service = Service.create(qname, pa, workspace.getExtendedElements(WSDLKeys.SERVICE));
	if (comment != null)
	    service.setComment(comment);
	workspace._services.addElement(service);
	// Runs after Service.create has taken this service's extensibility elements, so the next
	// service starts with none.
	workspace._serviceExtendedElements.removeAllElements();
    }
}
