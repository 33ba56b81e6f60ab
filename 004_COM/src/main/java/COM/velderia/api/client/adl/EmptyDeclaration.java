/*
 * Syntax tree node for a declaration with no content; it adds only its own label to the string and
 * tree printouts.
 */
package COM.velderia.api.client.adl;

class EmptyDeclaration extends Sequence {

    public EmptyDeclaration (ADLRock rock) {
        super(rock);
    }

    public String toString () {
        return "\n[EmptyDeclaration: super = "+super.toString()+"]";
    }

    public void printTree (int indent) {
        indent(indent);
        System.out.println("EmptyDeclaration");
        super.printTree(indent);
    }

}
