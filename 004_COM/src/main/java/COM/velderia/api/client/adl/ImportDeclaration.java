/*
 * Holds the file name token of an import statement in the parse tree; it builds no broker object,
 * only returns and prints the name.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.Token;

class ImportDeclaration extends Sequence {
    private Token filename;

    public ImportDeclaration(ADLRock rock, Token filename) {
	super(rock);

	this.filename = new Token(filename);
    }

    public String getFilename() { return (String)filename.value; }

    public String toString() {
	return new String("\n[ImportDeclaration: filename = "+filename+"\n"+
			  "                    super    = "+super.toString()+"]");
    }

    public void printTree(int indent) {
	indent(indent);
	System.out.println("ImportDeclaration: filename="+filename.value);
	super.printTree(indent);
    }
}
