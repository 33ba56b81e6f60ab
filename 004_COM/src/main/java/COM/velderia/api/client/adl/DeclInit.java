package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.Token;

// Declaration node holding a type token and the declared names

class DeclInit extends Sequence {
	public Token type;
	public Token names;

	public DeclInit(ADLRock rock, Token type, Token names) {
		super(rock);
		// keep copies of the given tokens
		this.type  = new Token(type);
		this.names = new Token(names);
	}
	
	public String toString() {
		return "\n[DeclInit: type  = "+type+"\n"+
			   "           names = "+names+"\n"+
			   "           super = "+super.toString()+"]";
	}

	/**
	 * A type with a subtree prints as a child at indent+4; otherwise its value prints inline. The
	 * names token must hold a Sequence.
	 */
	public void printTree(int indent) {
		indent(indent);
		if(type.obj != null) {
			System.out.println("DeclInit");
			((Sequence) type.obj).printTree(indent+4);
		} else
			System.out.println("DeclInit: type="+type.value);
		((Sequence) names.obj).printTree(indent+4);
		super.printTree(indent);
	}
}
