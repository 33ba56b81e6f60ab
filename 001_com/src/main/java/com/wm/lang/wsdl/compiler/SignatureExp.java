/*
 * Turns an input, output or fault element into a Signature and appends it to
 * workspace._signatures, the bucket the enclosing operation translators read by type and then
 * clear. Children other than documentation go to ExtendedElementExp under bucket 9 and are
 * gathered with getExtendedElements(9) before the signature is built. The message attribute is
 * resolved to a QName and looked up in workspace._messages; a message not registered there leaves
 * the signature's message null.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.Signature;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.QName;

public class SignatureExp extends Expression {

 public static void translate(ElementNode node, CompilerWorkspace workspace, String baseIdentifier) throws WMDocumentException {
        Node extElement = null;
        String comment = null;
        Message msg = null;
        // Stays -1 for any other local name; the operation translators' switch skips that type, so
        // such a signature is not taken as input, output or fault.
        int sigType = -1;

        Name localName = node.getLocalNameWm();
        // Obtain an relative identifier which we will use as one
        // of the arguments to the error generating routines.
        String identifer = composeRelativeIdentifier(baseIdentifier, localName.toString(), null);

        for (extElement = node.getFirstChildWm(); 
				extElement != null; extElement = extElement.getNextSiblingWm()) {
            // element nodes only
            if (extElement.getNodeType() == Node.ELEMENT_NODE) {
                if (extElement.getLocalNameWm().equals(DOCUMENTATION)) {
                    comment = extElement.getText();
                } else {
                    // extended elements located in a signature
                    ExtendedElementExp.translate((ElementNode) extElement,workspace,identifer,9);
                }
            }
        }
        ExtendedElement[] ea = workspace.getExtendedElements(9);
        // signature type: 0 = input, 1 = output, 2 = fault
        if (localName.equals(INPUT)) {
             sigType = 0;
        } else if (localName.equals(OUTPUT)) {
            sigType = 1;
        } else if (localName.equals(FAULT)) {
            sigType = 2;
        } else {
            System.out.println("error illegal signature type:" + localName + " in '"+ workspace.getTargetNamespace() + "'");
        }

        // Get the name of the message for this signature
        String msgName = node.getAttributeValue(null, MESSAGE);
        if (msgName != null) {

            // For example "tns:QuoteRequest" splits into prefix tns, looked up among the in-scope
            // declarations, and local part QuoteRequest; with no colon the in-scope default
            // namespace is used.
            QName msgQName = computeQName(msgName, node, workspace, identifer);

            try {
                msg = (Message)workspace._messages.get(msgQName);
                if (msg == null) {
                    System.out.println("The required message '" + msgQName + "' is not available in '"+ workspace.getTargetNamespace() + "'");
                }
            } catch (Exception e) {
                System.out.println("The required message '" + msgQName + "' is not available in '"+ workspace.getTargetNamespace() + "' e:"+e);
            }
        }

        String name = node.getAttributeValue(null, NAME);

        Signature sig = Signature.create(msg, ea, sigType, name);
        if (comment != null) {
            sig.setComment(comment);
        }
        workspace._signatures.addElement(sig);
        // let's reset extended elements
        if (workspace._sigExtendedElements != null) {
            // Clearing bucket 9 keeps these extended elements from being attached to the next
            // signature.
            workspace._sigExtendedElements.removeAllElements();
        }
    }
}
