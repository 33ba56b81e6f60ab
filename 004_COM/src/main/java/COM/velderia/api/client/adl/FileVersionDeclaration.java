/*
 * Syntax tree node for the file version declaration. The version token's value is read as a Double
 * and kept as a primitive for getFileVersionNumber.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.Token;

class FileVersionDeclaration extends Sequence {

    private Token fileVersion;
    private double fileVersionNumber;

    public FileVersionDeclaration (ADLRock rock, Token fileVersion) {
        super(rock);
        this.fileVersion = new Token(fileVersion);
        // A token whose value isn't a Double makes this cast throw ClassCastException.
        fileVersionNumber = ((Double)fileVersion.value).doubleValue();
    }

    public double getFileVersionNumber () {return fileVersionNumber;}

    public String toString () {
        return "\n[FileVersionDeclaration: fileVersion = "+fileVersion+"\n"+
            "                         super = "+super.toString()+"]";
    }

    public void printTree (int indent) {
        indent(indent);
        System.out.println("FileVersionDeclaration: fileVersionNumber="+fileVersionNumber);
        super.printTree(indent);
    }

}
