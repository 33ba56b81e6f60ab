package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.Token;

/**
 * A name being declared or initialized, with the bracket pairs after it ("a", "a[][]").
 */
class VariableName extends Sequence {
    private Token id;
    private int dimensions;

    public VariableName(ADLRock rock, Token id, Token brackets) {
        super(rock);
        this.id = new Token(id);
        // No brackets, or a brackets token with nothing in it, gives 0; "a[][]" gives the count of
        // its bracket pairs.
        this.dimensions = (brackets == null || brackets.obj == null) ? 0 : ((BracketPair)brackets.obj).count();
    }

    public String getName() {
        return (String)id.value;
    }

    public int getDimensions() {
        return dimensions;
    }

    public String toString() {
        return "\n[VariableName: name  = " + id.value + "\n"
                              + "               dims  = " + dimensions + "\n"
                              + "               super = " + super.toString() + "]";
    }

    public void printTree(int indent) {
        indent(indent);
        System.out.println("VariableName: name=" + id.value + " dims=" + dimensions);
        super.printTree(indent);
    }
}
