package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Operation;
import com.wm.lang.wsdl.Signature;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.xform.StringDT;

import java.util.Vector;

/**
 * Builds an Operation from a port type operation element and appends it to the workspace operation
 * bucket.
 */
public class OperationExp extends Expression {

    /**
     * @param node the operation element
     */
    public static void translate(ElementNode node, CompilerWorkspace workspace, String baseIdentifier) throws WMDocumentException {
        Node sig = null;
        String comment = null;
        Signature input = null, output = null;

        Signature[] fault = null;
        Signature temp = null;
        Vector faultSigHolder = new Vector(2);

        String ncName = node.getAttributeValue(null, NAME);

        // Obtain an relative identifier which we will use as one
        // of the arguments to the error generating routines.
        String identifer = composeRelativeIdentifier(baseIdentifier,"operation", ncName);

        for (sig = node.getFirstChildWm(); 
				sig != null; sig = sig.getNextSiblingWm()) {
            // element nodes only
            if (sig.getNodeType() == Node.ELEMENT_NODE) {
                if (sig.getLocalNameWm().equals(DOCUMENTATION)) {
                    comment = sig.getText();
                } else {
                    SignatureExp.translate((ElementNode)sig, workspace, identifer);
                }
            }
        }


        // visiting the children (signatures) added them to the bucket;
        // now let's find specific type of signature from the bucket
        // (0 = input, 1 = output, 2 = fault)
        // Also retrieve the parameter ordering scheme.
		String paraOrderString = node.getAttributeValue(null, PARAMETER_ORDER);
		// Tokenizes the parameter order attribute into separate names; a missing attribute gives
		// null.
		String [] parameterOrders = (paraOrderString != null) ? StringDT.tokenize(paraOrderString, null) : null;

        Signature[] sa = workspace.getSignatures();
        for (int i=0;i<sa.length;i++) {
           temp = sa[i];
           if (temp != null) {
                int type = temp.getSigType();
                switch (type) {
                    case 0:
                        input = temp;
                        break;
                    case 1:
                        output = temp;
                        break;
                    case 2:
                        faultSigHolder.addElement(temp);
                        break;
                    default :
                        break;
                }
            }
           
        }
        // let's finish up the operation

        int size = faultSigHolder.size();
        if (size > 0) {
            fault = new Signature[size];
            faultSigHolder.copyInto(fault);
        }
        // The full signature array is passed along with the sorted input, output and fault
        // signatures.
        Operation operation = Operation.create(ncName, input, output, fault, parameterOrders, sa);
        if (comment != null) {
            operation.setComment(comment);
        }
        workspace._operations.addElement(operation);
        // let's reset signatures
        if (workspace._signatures != null) {
            // Signatures are cleared so the next operation does not inherit them.
            workspace._signatures.removeAllElements();
        }
    }
}
