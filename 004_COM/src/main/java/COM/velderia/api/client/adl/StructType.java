package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerAdminTypeDef;
import COM.velderia.api.util.lexer.Token;

/**
 * A struct type written in place ("struct { int a; } s"), possibly with bracket pairs after it.
 * Its definition is made from its field declarations.
 */
class StructType extends DefMaker {
    private Token fields;
    private int dimensions;
    private BrokerAdminTypeDef def;

    public StructType(ADLRock rock) {
        this(rock, null, null);
    }

    public StructType(ADLRock rock, Token fields, Token brackets) {
        super(rock);
        // A null fields token stays null, so getDef, getFieldDeclaration and validFieldNames then
        // see no fields.
        this.fields = (fields == null) ? null : new Token(fields);
        // With no brackets this is a plain struct and dimensions is 0; otherwise it is the number
        // of bracket pairs.
        this.dimensions = (brackets == null) ? 0 : ((BracketPair)brackets.obj).count();
    }

    public Token getFields() {
        return fields;
    }

    public int getDimensions() {
        return dimensions;
    }

    /**
     * Built once, on first use.
     */
    public BrokerAdminTypeDef getDef() {
        // The definition is kept after the first call, so later calls return the same object.
        if (def == null) {
            def = makeStructDef(fields);
        }
        return def;
    }

    public FieldDeclaration getFieldDeclaration(String name) {
        // Only FieldDeclaration entries in the chain are checked, and the first one holding the
        // name wins.
        for (Sequence seq = (fields == null) ? null : (Sequence)fields.obj; seq != null; seq = seq.next) {
            if (seq instanceof FieldDeclaration && ((FieldDeclaration)seq).containsName(name)) {
                return (FieldDeclaration)seq;
            }
        }
        return null;
    }

    public String validFieldNames() {
        StringBuffer buf = new StringBuffer();
        for (Sequence seq = (fields == null) ? null : (Sequence)fields.obj; seq != null; seq = seq.next) {
            if (seq instanceof FieldDeclaration) {
                if (buf.length() > 0) {
                    buf.append(ADLRock.msg("StructType.validFieldNameSeparator"));
                }
                buf.append(((FieldDeclaration)seq).validFieldNames());
            }
        }
        // With no field declarations the answer is the missing-declaration message, never an empty
        // string.
        return buf.length() > 0 ? buf.toString() : ADLRock.msg("StructType.missingStructDeclartion");
    }

    public String toString() {
        return "\n[StructType: fields = " + fields + "\n"
                              + "             dims   = " + dimensions + "\n"
                              + "             super  = " + super.toString() + "]";
    }

    public void printTree(int indent) {
        indent(indent);
        System.out.println("StructType: dims=" + dimensions);
        if (fields != null && fields.obj != null) {
            ((Sequence)fields.obj).printTree(indent + 4);
        }
        super.printTree(indent);
    }
}
