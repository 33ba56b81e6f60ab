package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerAccessControlList;
import COM.velderia.api.util.lexer.Token;

/**
 * The following class defines an ACL declaration in the ADL.
 *
 */
class AclDeclaration extends DataMaker {
    /**
     * A value of type Token containing the matching lexeme, which is the id of
     * the ACL.
     */
    private Token          id;
    /**
     * A value of type Token containing the Sequence in the contents, which is
     * the struct.
     */
    private Token          struct;
    /**
     * Built once in the constructor from the struct token and never rebuilt, so later changes to
     * the struct are not reflected here.
     */
    private BrokerAccessControlList acl;

    public AclDeclaration(ADLRock rock, Token id, Token struct) {
        super(rock);
        // Copies the tokens before use, so the stored id and struct do not change if the caller
        // reuses its own Token objects.
        this.id = new Token(id);
        this.struct = new Token(struct);
        // Must come after the struct copy, because makeAcl reads the copied token.
        this.acl = makeAcl(this.struct);
    }

    /**
     * Handy method to get at the lexeme id
     */
    public Token getIdToken() {
        return this.id;
    }

    public BrokerAccessControlList getAcl() {
        return this.acl;
    }

    public String toString() {
        return "\n[AclDeclaration: id     = " + this.id + "\n"
                              + "                 struct = " + this.struct + "\n"
                              + "                 acl    = " + this.acl + "\n"
                              + "                 super  = " + super.toString() + "]";
    }

    public void printTree(int indent) {
        indent(indent);
        // Assumes the struct token carries a Sequence in obj; a plain value here would throw
        // ClassCastException.
        System.out.println("AclDeclaration: id=" + this.id.value);
        ( (Sequence) this.struct.obj).printTree(indent + 4);
        super.printTree(indent);
    }
} /* End of AclDeclaration */
