package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.Operation;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

public class FolderExp extends Expression {

    /**
     * Performs late compilation on a folder definition.  The Folder
     * symbol is added to the folder symbol holder.
     * @param node XML Node containing the folder element
     * @param workspace a temporary symbol cartridge
     * @param baseIdentifier relative identifier for the scoped structure
     */
    @Override
    public void symbolize(ElementNode node, CompilerWorkspace workspace, String baseIdentifier) throws WMDocumentException {
    	// Folder symbols are qualified by the target namespace of the definitions being compiled.
    	QName qname = QName.create(workspace.getTargetNamespace(), node.getAttributeValue(null, NAME));
        SymbolComponent sc = SymbolComponent.create(qname, node);
        workspace._folderSymbol.addElement(sc);
    }

    /**
     * @param node the folder element
     * @param workspace a temporary symbol cartridge
     * @param qname the qualified name of the folder
     */
    public static void translate(ElementNode node, CompilerWorkspace workspace, String baseIdentifier, QName qname) throws WMDocumentException {
        Node operation = null;
        String comment = null;
        String ncName = node.getAttributeValue(null, NAME);

        // Obtain an relative identifier which we will use as one
        // of the arguments to the error generating routines.
        baseIdentifier = createIdentifier("portType",ncName);

        for (operation = node.getFirstChildWm(); 
				operation != null; operation = operation.getNextSiblingWm()) {
            // element nodes only
            if (operation.getNodeType() == Node.ELEMENT_NODE) {
                if (operation.getLocalNameWm().equals(DOCUMENTATION)) {
                    comment = operation.getText();
                } else {
                    // Each operation is appended to the workspace operation bucket, which is
                    // drained into this folder below.
                    OperationExp.translate((ElementNode)operation, workspace, baseIdentifier);
                }
            }
        }


        // transfer operations from the holder to constructor of a folder

        Operation[] oa = workspace.getOperations();
        Folder folder = Folder.create(qname, oa);
        if (comment != null) {
            folder.setComment(comment);
        }

        // A duplicate QName only prints a notice; the first folder is kept and the new one is
        // dropped.
        if (workspace._folders.containsKey(qname)) {
            System.out.println("folders should be unique");
        } else {
            workspace._folders.put(qname, folder);
        }
        if (workspace._operations != null) {
            // The bucket is cleared so the next folder starts without this folder's operations.
            workspace._operations.removeAllElements();
        }
    }

}
