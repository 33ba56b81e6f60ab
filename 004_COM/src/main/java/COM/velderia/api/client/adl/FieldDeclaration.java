/*
 * Syntax tree node for one field declaration: a type token shared by a chain of VariableName
 * nodes. A type token with a null obj names a simple type in its value; otherwise obj holds the
 * type node. Name lookup and the listing of valid names walk the chain in declaration order.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.Token;

class FieldDeclaration extends Sequence {

    public Token type, names;

    public FieldDeclaration (ADLRock rock, Token type, Token names) {
        super(rock);
        this.type = new Token(type);
        this.names = new Token(names);
    }

    public boolean containsName (String name) {
        return (getVariableName(name) != null);
    }

    /**
     * Linear search that returns the first name matching exactly, or null; containsName relies on
     * this.
     */
    public VariableName getVariableName (String name) {
        for (VariableName v = (VariableName)names.obj;v != null;v = (VariableName)v.next) {
            if (name.equals(v.getName())) {
                return v;
            }
        }
        return null;
    }

    public Token getType () {
        return type;
    }

    /**
     * Joins all names with the localized separator, giving for example "a" followed by the
     * separator and "b".
     */
    public String validFieldNames () {
        int count = 0;
        StringBuffer buf = new StringBuffer();
        for (VariableName v = (VariableName)names.obj;v != null;v = (VariableName)v.next) {
            if (count > 0) {
                buf.append(ADLRock.msg("FieldDeclaration.validFieldNameSeparator"));
            }
            buf.append(v.getName());
            ++count;
        }
        return buf.toString();
    }

    public String toString () {
        return "\n[FieldDeclaration: type  = "+type+"\n"+
            "                   names = "+names+"\n"+
            "                   super = "+super.toString()+"]";
    }

    /**
     * A complex type prints its type node as a subtree; a simple type prints its name inline.
     */
    public void printTree (int indent) {
        indent(indent);
        if (type.obj != null) {
            System.out.println("FieldDeclaration");
            ((Sequence)type.obj).printTree(indent+4);
        }
        else {
            System.out.println("FieldDeclaration: type="+type.value);
        }
        ((Sequence)names.obj).printTree(indent+4);
        super.printTree(indent);
    }

}
