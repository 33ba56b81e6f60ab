package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.Part;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

public class MessageExp extends Expression {

    /**
     * Performs late compilation on a message definition.  The Message
     * symbol is added to the message symbol holder.
     * @param node XML Node containing the message element
     * @param workspace a temporary symbol cartridge
     * @param baseIdentifier relative identifier for the scoped structure
     */
    @Override
    public void symbolize(ElementNode node, CompilerWorkspace workspace, String baseIdentifier) throws WMDocumentException {
        // Message symbols are qualified by the target namespace of the definitions being compiled.
        QName qname = QName.create(workspace.getTargetNamespace(), node.getAttributeValue(null, NAME));
        SymbolComponent sc = SymbolComponent.create(qname, node);
        workspace._messageSymbol.addElement(sc);
    }

    /**
     * @param node the message element
     * @param workspace a temporary symbol cartridge
     * @param qname the qualified name of the message
     */
    public static void translate(ElementNode node, CompilerWorkspace workspace, String baseIdentifier, QName qname) throws WMDocumentException {
        Node part = null;
        String comment = null;
        String ncName = node.getAttributeValue(null, NAME);

        // Obtain an relative identifier which we will use as one
        // of the arguments to the error generating routines.
        baseIdentifier = createIdentifier("message",ncName);

        for (part = node.getFirstChildWm(); 
				part != null; part = part.getNextSiblingWm()) {
            // element nodes only
            if (part.getNodeType() == Node.ELEMENT_NODE) {
                if (part.getLocalNameWm().equals(DOCUMENTATION)) {
                    comment = part.getText();
                } else {
                    // Parts accumulate in the workspace part bucket and are collected into this
                    // message below.
                    PartExp.translate((ElementNode)part, workspace, baseIdentifier);
                }
            }
        }


        // transfer part from the holder to constructor of a Message

        Part[] pa = workspace.getParts();
        Message msg = Message.create(qname, pa);
        if (comment != null) {
            msg.setComment(comment);
        }

        // A duplicate QName only prints a notice; the first message is kept and the new one is
        // dropped.
        if (workspace._messages.containsKey(qname)) {
            System.out.println("message should be unique");
        } else {
            workspace._messages.put(qname, msg);
        }
        if (workspace._parts != null) {
            // The bucket is cleared so the next message starts without this message's parts.
            workspace._parts.removeAllElements();
        }
    }


}
