package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.Token;

/**
 * A typedef: a name for a type ("typedef struct { int a; } pair;").
 */
class TypedefDeclaration extends Sequence {
    private Token name;
    private Token type;

    public TypedefDeclaration(ADLRock rock, Token name, Token type) {
        super(rock);
        this.name = new Token(name);
        this.type = new Token(type);
    }

    public String getName() {
        // The name token's value must be a String, or this cast fails.
        return (String)name.value;
    }

    public Token getType() {
        return type;
    }

    public String toString() {
        return "\n[TypedefDeclaration: name  = " + name + "\n"
                              + "                     type  = " + type + "\n"
                              + "                     super = " + super.toString() + "]";
    }

    public void printTree(int indent) {
        indent(indent);
        System.out.println("TypedefDeclaration: name=" + name.value);
        // With no type object nothing is printed below this node.
        if (type.obj != null) {
            ((Sequence)type.obj).printTree(indent + 4);
        }
        super.printTree(indent);
    }
}
