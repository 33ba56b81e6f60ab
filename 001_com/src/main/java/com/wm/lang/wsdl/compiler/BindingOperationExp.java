package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.OperationBindingInfo;
import com.wm.lang.wsdl.Signature;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;

import java.util.Vector;

/**
 * Builds an OperationBindingInfo from a binding operation element, using the workspace's shared
 * signature and extended-element buckets as scratch space.
 */
public class BindingOperationExp extends Expression {


    /**
     * @param node the binding operation element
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
                Name name = sig.getLocalNameWm();

                if (name.equals(DOCUMENTATION)) {
                    comment = sig.getText();
                } else if (name.equals(INPUT) || name.equals(OUTPUT) ||
                        name.equals(FAULT)) {
                    // Each translated signature is appended to the workspace signature bucket; it
                    // is read back below and not returned here.
                    SignatureExp.translate((ElementNode) sig, workspace, identifer);
                } else {
                    // extended elements located in a binding operation
                    ExtendedElementExp.translate((ElementNode)sig, workspace, identifer, 8);
                }
            }
        }


        // visiting the children (signatures) added them to the bucket;
        // now let's find specific type of signature from the bucket
        // (0 = input, 1 = output, 2 = fault)
        Signature[] sa = workspace.getSignatures();
        // If several input or output signatures are present, the last one wins; every fault is
        // kept in document order.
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
        ExtendedElement[] ea = workspace.getExtendedElements(8);

        int size = faultSigHolder.size();
        // With no faults the fault array stays null instead of empty.
        if (size > 0) {
            fault = new Signature[size];
            faultSigHolder.copyInto(fault);
        }
        OperationBindingInfo operation = OperationBindingInfo.create(ncName, input, output, fault, ea);
        if (comment != null) {
            operation.setComment(comment);
        }
        workspace._bindingOperations.addElement(operation);
        // let's reset signatures
        if (workspace._signatures != null) {
            // Both buckets must be emptied here, or the next binding operation would pick up this
            // operation's signatures and extensions.
            workspace._signatures.removeAllElements();
        }
        if (workspace._boperExtendedElements != null) {
            workspace._boperExtendedElements.removeAllElements();
        }
    }
}
