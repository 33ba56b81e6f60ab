package COM.velderia.api.client.adl;

/**
 * The following class defines a bracket pair indicating the dimensionality of
 * an array. The pair, if combined with the preceding type, will make up an
 * array type.
 *
 */
class BracketPair extends Sequence {
    /**
     * Each pair of brackets is one node, and the nodes are linked through next.
     */
    public BracketPair(ADLRock rock) {
        super(rock);
    }

    /**
     * This public method will return the number of bracket pairs in the
     * BracketPair list.
     */
    public int count() {
        // Counts this node and all nodes after it, so the result is always at least 1.
        int retval = 0;
        BracketPair bp = this;
        while (bp != null) {
            retval += 1;
            bp = (BracketPair)bp.next;
        }
        return retval;
    }

    public String toString() {
        return "\n[BracketPair: super = " + super.toString() + "]";
    }

    public void printTree(int indent) {
        indent(indent);
        System.out.println("BracketPair");
        super.printTree(indent);
    }
} /* End of BracketPair */
