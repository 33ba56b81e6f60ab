/*
 * Builds a Port from a WSDL port element and stores it in workspace._ports under its local name.
 * Children other than documentation are handed to ExtendedElementExp under bucket 2 and read back
 * through getExtendedElements(2). The binding attribute is resolved to a QName and looked up in
 * workspace._bindings, so a binding not already registered there leaves the port's binding null.
 * The bucket is emptied at the end so each port sees only its own extended elements.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.Port;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

public class PortExp extends Expression {

    private static final boolean debug = false;

    public static void translate(ElementNode node, CompilerWorkspace workspace, String baseIdentifier)
    	throws WMDocumentException {

    	String ncName = node.getAttributeValue(null, NAME);
        String bindingName = node.getAttributeValue(null, BINDING);

        // Obtain an relative identifier which we will use as one
        // of the arguments to the error generating routines.
        String identifer = composeRelativeIdentifier(baseIdentifier, "port", ncName);
        String comment = null;

        Node extElement = null;

        Binding binding = null;

        for (extElement = node.getFirstChildWm();
				extElement != null; extElement = extElement.getNextSiblingWm()) {
            // element nodes only
            if (extElement.getNodeType() == Node.ELEMENT_NODE) {
                if (extElement.getLocalNameWm().equals(DOCUMENTATION)) {
                    comment = extElement.getText();
                } else {
                    // extended elements located in a port
                    ExtendedElementExp.translate((ElementNode)extElement, workspace,identifer, 2);
                }
            }
        }

        ExtendedElement[] ea = workspace.getExtendedElements(2);
        // The count check only prints a message; compilation goes on with whatever elements were
        // collected.
        if (ea.length != 1) {
            System.out.print("you can have one and only one extended element in port in '"+workspace.getTargetNamespace() + "'");

        }

        if (bindingName != null) {
            // A prefix that cannot be resolved records an XSDC-009 error in the workspace and
            // leaves the namespace null before the lookup.
            QName bindingQName = computeQName(bindingName, node, workspace, identifer);
            try {
                binding = (Binding)workspace._bindings.get(bindingQName);
                if (binding == null){
                    System.out.println("The required '" + bindingName +  "' binding is not available in '" +
                            workspace.getTargetNamespace() + "'");
                }
            } catch (Exception e) {
                System.out.println("The required binding '" + bindingName + "' is not available in '"+workspace.getTargetNamespace() + "'");
            }
        }

        // ea[0] is read when present, even when the count check above failed.
        Port port = Port.create(ncName, binding, ea.length > 0 ? ea[0] : null);

        if (comment != null) {
            port.setComment(comment);
        }

        // On a duplicate name the first port stays registered and the later one is dropped.
        if (workspace._ports.containsKey(ncName)) {
            System.out.println("port '" + ncName + "' should be unique in '" + workspace.getTargetNamespace() + "'");
        } else {
            workspace._ports.put(ncName, port);
        }
        // Without this clear, the next port would pick up this port's extended elements from
        // bucket 2.
        if (workspace._portExtendedElements != null) {
            workspace._portExtendedElements.removeAllElements();
        }

    }
}
