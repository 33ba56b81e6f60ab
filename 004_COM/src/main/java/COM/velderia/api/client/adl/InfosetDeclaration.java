package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerEvent;
import COM.velderia.api.util.lexer.Token;

/**
 * Turns an infoset declaration into a BrokerEvent, built once in the constructor by makeInfoset
 * from the copied name and declaration tokens; getInfoset returns that stored result.
 */
class InfosetDeclaration extends DefMaker {
    private Token name;
    private Token decls;
    private BrokerEvent infoset;

    public InfosetDeclaration(ADLRock rock, Token name, Token decls) {
	super(rock);

	this.name = new Token(name);
	// A missing declarations token stays null instead of being copied, which makeInfoset receives
	// as is and which makes printTree skip the child list.
	if(decls != null) {
	    this.decls = new Token(decls);
	} else
	    this.decls = null;

	infoset = makeInfoset(this.name, this.decls);
    }

    public String getName() { return (String)name.value; }

    public BrokerEvent getInfoset() { return infoset; }

    public String toString() {
	return new String("\n[InfosetDeclaration: name    = "+name+"\n"+
			  "                     decls   = "+decls+"\n"+
			  "                     infoset = "+infoset+"\n"+
			  "                     super   = "+super.toString()+"]");
    }

    public void printTree(int indent) {
	indent(indent);
	System.out.println("InfosetDeclaration: name="+name.value);
	if(decls != null)
	    ((Sequence)decls.obj).printTree(indent+4);
	super.printTree(indent);
    }
}
