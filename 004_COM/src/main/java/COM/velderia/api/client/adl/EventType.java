/*
 * Syntax tree node for an event or struct type used as a field type, in one of two forms: an
 * inline field list with optional brackets, or a reference to a named event type. The inline form
 * builds its definition lazily through the inherited makeStructDef and caches it. Field lookups
 * and the listing of valid names read the inline field list directly.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerAdminTypeDef;
import COM.velderia.api.util.lexer.Token;

class EventType extends DefMaker {

    private Token fields;
    private int dimensions;
    private BrokerAdminTypeDef def;
    private Token name;

    public EventType (ADLRock rock) {
        this(rock, null, null);
    }

    /**
     * The depth comes from the bracket pair count; a null brackets token gives depth 0.
     */
    public EventType (ADLRock rock, Token fields, Token brackets) {
        super(rock);
        def = null;
        if (fields == null) {
            this.fields = null;
        }
        else {
            this.fields = new Token(fields);
        }
        if (brackets == null) {
            dimensions = 0;
        }
        else {
            dimensions = ((BracketPair)brackets.obj).count();
        }
        name = null;
    }

    /**
     * Reference form: it has no fields and no definition, only the referenced event type name.
     */
    public EventType (ADLRock rock, Token name) {
        super(rock);
        fields = null;
        dimensions = 0;
        def = null;
        this.name = new Token(name);
    }

    public Token getFields () {
        return fields;
    }

    public int getDimensions () {
        return dimensions;
    }

    public String getIncludedName () {
        String retval = null;
        if (name != null) {
            retval = (String)name.value;
        }
        return retval;
    }

    public boolean isIncludedEventTypeName () {
        return name != null;
    }

    /**
     * The definition is built on the first call and cached. The reference form always gets null
     * here, because building requires a null name and def is set nowhere else.
     */
    public BrokerAdminTypeDef getDef () {
        if (name == null && def == null) {
            def = makeStructDef(fields);
        }
        return def;
    }

    /**
     * Returns the first declaration that lists the name, or null otherwise. It needs the inline
     * form, because fields is dereferenced without a check.
     */
    public FieldDeclaration getFieldDeclaration (String name) {
        FieldDeclaration retval;
        for (retval = (FieldDeclaration)fields.obj;retval != null;retval = (FieldDeclaration)retval.next) {
            if (retval.containsName(name)) {
                return retval;
            }
        }
        return null;
    }

    /**
     * Joins each declaration's names, placing the localized separator between declarations.
     */
    public String validFieldNames () {
        FieldDeclaration f;
        int count = 0;
        StringBuffer buf = new StringBuffer();
        for (f = (FieldDeclaration)fields.obj;f != null;f = (FieldDeclaration)f.next) {
            if (count > 0) {
                buf.append(ADLRock.msg("EventType.validFieldNameSeparator"));
            }
            buf.append(f.validFieldNames());
            ++count;
        }
        return buf.toString();
    }

    public String toString () {
        // Calling getDef here can build the definition, and report its errors, as a side effect of
        // printing.
        return "\n[EventType: fields = "+fields+"\n"+
            "             def    = "+getDef()+"\n"+
            "             dims   = "+dimensions+"\n"+
            "             super  = "+super.toString()+"]";
    }

    public void printTree (int indent) {
        indent(indent);
        System.out.println("EventType: dims="+dimensions);
        if (fields != null && fields.obj != null) {
            ((Sequence)fields.obj).printTree(indent+4);
        }
        super.printTree(indent);
    }

}
