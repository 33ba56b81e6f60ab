/*
 * Pairs an element-type token with a dimension count taken from the length of a chain of
 * BracketPair objects, and prints itself as part of the parse tree. When the type token's obj is
 * set it holds a nested Sequence; otherwise the token's value names the type.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.Token;

/**
 * The following class defines an array type.
 *
 */
class ArrayType extends Sequence {
    public Token type;
    private int   dimensions;

    public ArrayType(ADLRock rock, Token type, Token brackets) {
        super(rock);
        this.type = new Token(type);
        // brackets.obj must be the first BracketPair of the chain, because count walks the chain
        // from there. A chain of two pairs gives 2 dimensions.
        this.dimensions = ((BracketPair)brackets.obj).count();
    }

    /**
     * This public method will return the dimensions of the ArrayType
     */
    public int getDimensions() {
        return this.dimensions;
    }

    public String toString() {
        return "\n[ArrayType: type  = " + this.type + "\n"
                              + "            dims  = " + this.dimensions + "\n"
                              + "            super = " + super.toString() + "]";
    }

    public void printTree(int indent) {
        indent(indent);
        if (this.type.obj != null) {
            System.out.println("ArrayType: dims=" + this.dimensions);
            ( (Sequence) this.type.obj).printTree(indent + 4);
        }
        else {
            System.out.println("ArrayType: type=" + this.type.value + " dims=" + this.dimensions);
        }
        super.printTree(indent);
    }
} /* End of ArrayType */
