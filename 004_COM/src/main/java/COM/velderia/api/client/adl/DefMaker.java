/*
 * Turns parsed ADL syntax nodes into broker type definitions and infoset events. makeEventDef and
 * makeStructDef walk a chain of FieldDeclaration nodes and add each declared name to a
 * BrokerAdminTypeDef. makeInfoset walks DeclInit nodes and writes initial values into a
 * BrokerEvent. In both paths a field's total array depth is the sum of the dimensions carried by
 * its type, by any enclosing array type and by the variable name itself, and that depth decides
 * between scalar and sequence handling. Broker exceptions are not rethrown: each goes to
 * actionError with the token it belongs to, and work moves on to the next name or field.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerAdminTypeDef;
import COM.velderia.api.client.BrokerDate;
import COM.velderia.api.client.BrokerEvent;
import COM.velderia.api.client.BrokerException;
import COM.velderia.api.client.BrokerInvalidEventTypeNameException;
import COM.velderia.api.client.BrokerTypeDef;
import COM.velderia.api.util.lexer.Token;

/**
 * Subclasses call the protected builders; the private helpers share only the def or event passed
 * down to them.
 */
abstract class DefMaker extends Sequence {

    public DefMaker (ADLRock rock) {
        super(rock);
    }

    /**
     * Builds a named event type definition from the field declarations under source.
     */
    protected BrokerAdminTypeDef makeEventDef (Token name, Token source) {
        return makeDef(name, source, true);
    }

    /**
     * Struct definitions carry no name, so null is passed; makeDef reads the name only in the
     * event branch and in the invalid-name error report.
     */
    protected BrokerAdminTypeDef makeStructDef (Token source) {
        return makeDef(null, source, false);
    }

    private BrokerAdminTypeDef makeDef (Token name, Token source, boolean eventType) {
        // Stays null if the type-def constructor throws, and in that case the caller receives
        // null.
        BrokerAdminTypeDef retval = null;
        try {
            if (eventType) {
                retval = new BrokerAdminTypeDef((String)name.value, BrokerTypeDef.FIELD_TYPE_EVENT);
            }
            else {
                retval = new BrokerAdminTypeDef(BrokerTypeDef.FIELD_TYPE_STRUCT);
            }
            // A null source yields a definition with no fields.
            if (source != null) {
                FieldDeclaration field;
                // Only FieldDeclaration nodes in the chain add fields; other node kinds in the
                // same list are skipped.
                for (Sequence seq = (Sequence)source.obj;seq != null;seq = seq.next) {
                    if (seq instanceof FieldDeclaration) {
                        field = (FieldDeclaration)seq;
                        setField(retval, field);
                    }
                }
            }
        }
        catch (BrokerInvalidEventTypeNameException ex) {
            // An invalid event type name is reported at the name token; other broker failures are
            // reported at the field list token.
            actionError(ex.getMessage(), name);
        }
        catch (BrokerException ex) {
            actionError(ex.getMessage(), source);
        }
        return retval;
    }

    /**
     * Dispatches on the field's type node. A null obj means a simple type named by the token
     * itself; struct, array and event type nodes each take their own path. Every name in the
     * declaration shares that type, so only the first VariableName is passed and the helpers
     * follow its chain.
     */
    private void setField (BrokerAdminTypeDef retval, FieldDeclaration field) {
        VariableName name = (VariableName)field.names.obj;
        if (field.type.obj == null) {
            setSimpleFields(retval, name, field.type, 0);
        }
        else if (field.type.obj instanceof StructType) {
            StructType struct = (StructType)field.type.obj;
            // A struct type can carry its own brackets, so its dimensions count even without an
            // ArrayType wrapper.
            setStructFields(retval, name, struct, struct.getDimensions());
        }
        else if (field.type.obj instanceof ArrayType) {
            ArrayType array = (ArrayType)field.type.obj;
            if (array.type.obj == null) {
                setSimpleFields(retval, name, array.type, array.getDimensions());
            }
            else if (array.type.obj instanceof StructType) {
                StructType struct = (StructType)array.type.obj;
                // An array of structs adds both depths: a two-dimensional array of a struct
                // declared with one bracket pair gives 3.
                setStructFields(retval, name, struct, array.getDimensions()+struct.getDimensions());
            }
            else {
                // Arrays here wrap only simple or struct types; any other node ends processing
                // with an Error instead of a reported error.
                throw new Error("internal error: unknown array field type: "+field.type.obj);
            }
        }
        else if (field.type.obj instanceof EventType) {
            EventType event = (EventType)field.type.obj;
            setEventTypeField(retval, name, event);
        }
        else {
            throw new Error("internal error: unknown field type: "+field.type.obj);
        }
    }

    /**
     * Adds one field per name in the chain, with empty brackets for the combined depth: with dims
     * 1 and a name declared as x[], the field is "x[][]", a two-dimensional sequence of the mapped
     * simple type. getFieldType runs once per name, so an unknown type is reported once for each
     * name.
     */
    private void setSimpleFields (BrokerAdminTypeDef retval, VariableName name, Token type, int dims) {
        while (name != null) {
            try {
                retval.setFieldType(name.getName()+brackets(dims+name.getDimensions()),
                                    getFieldType(type), null);
            }
            catch (BrokerException ex) {
                // A failure on one name is reported and the loop still moves on to the next name.
                actionError(ex.getMessage(), type);
            }
            name = (VariableName)name.next;
        }
    }

    /**
     * Same walk as setSimpleFields, but each field takes the struct's definition from
     * struct.getDef() instead of a simple type code.
     */
    private void setStructFields (BrokerAdminTypeDef retval, VariableName name,
                                  StructType struct, int dims) {
        while (name != null) {
            try {
                retval.setFieldDef(name.getName()+brackets(dims+name.getDimensions()),
                                   struct.getDef());
            }
            catch (BrokerException ex) {
                actionError(ex.getMessage(), struct.getFields());
            }
            name = (VariableName)name.next;
        }
    }

    /**
     * Event-typed fields never get brackets. An inline event type contributes its built
     * definition; a reference to a named event type becomes an event field that carries the
     * referenced type name.
     */
    private void setEventTypeField (BrokerAdminTypeDef retval, VariableName name,
                                    EventType event) {
        while (name != null) {
            try {
                if (!event.isIncludedEventTypeName()) {
                    retval.setFieldDef(name.getName(), event.getDef());
                }
                else {
                    retval.setFieldType(name.getName(), BrokerTypeDef.FIELD_TYPE_EVENT, event.getIncludedName());
                }
            }
            catch (BrokerException ex) {
                actionError(ex.getMessage(), event.getFields());
            }
            name = (VariableName)name.next;
        }
    }

    /**
     * Creates an event named by the name token and fills it from the DeclInit nodes under decls.
     * If the event cannot be created, the error is reported, the declarations are skipped and null
     * is returned.
     */
    protected BrokerEvent makeInfoset (Token name, Token decls) {
        BrokerEvent retval = null;
        try {
            retval = new BrokerEvent(null, (String)name.value);
        }
        catch (BrokerException ex) {
            actionError(ex.getMessage(), name);
        }
        if (retval != null && decls != null) {
            for (Sequence seq = (Sequence)decls.obj;seq != null;seq = seq.next) {
                if (seq instanceof DeclInit) {
                    examineDeclInit(retval, (DeclInit)seq);
                }
                else if (seq instanceof TypedefDeclaration) {
                    System.out.println("REMIND: allow typedef to be used in this scope");
                }
            }
        }
        return retval;
    }

    /**
     * Mirrors setField's dispatch over the declaration's type node, routing to the simple or
     * struct infoset writers with the type's base depth.
     */
    private void examineDeclInit (BrokerEvent retval, DeclInit di) {
        Initializer init = (Initializer)di.names.obj;
        if (di.type.obj == null) {
            setAllSimpleInfosetFields(retval, init, di.type, 0);
        }
        else if (di.type.obj instanceof StructType) {
            StructType struct = (StructType)di.type.obj;
            setAllStructInfosetFields(retval, init, struct, struct.getDimensions());
        }
        else if (di.type.obj instanceof ArrayType) {
            ArrayType array = (ArrayType)di.type.obj;
            if (array.type.obj == null) {
                setAllSimpleInfosetFields(retval, init, array.type, array.getDimensions());
            }
            else if (array.type.obj instanceof StructType) {
                StructType struct = (StructType)array.type.obj;
                setAllStructInfosetFields(retval, init, struct,
                                          array.getDimensions()+struct.getDimensions());
            }
            else {
                throw new Error("internal error: unknown array field type: "+di.type.obj);
            }
        }
        else {
            throw new Error("internal error: unknown field type: "+di.type.obj);
        }
    }

    // Simple fields

    private void setAllSimpleInfosetFields (BrokerEvent retval, Initializer init, Token type, int dims) {
        // Top-level declarations start with an empty name prefix; nested struct members reach
        // setSimpleInfosetField through workThroughInnerFields with a "parent." prefix instead.
        while (init != null) {
            setSimpleInfosetField(retval, "", init, type, dims);
            init = (Initializer)init.next;
        }
    }

    /**
     * At depth 0 this writes one scalar. Otherwise it hands the initializer's array element list
     * to countThroughSimpleSequence under the full field name, together with the data token so an
     * empty or misplaced value can be detected there.
     */
    private void setSimpleInfosetField (BrokerEvent retval,
                                        String namePrefix, Initializer init, Token type, int dims) {
        int totalDims = dims+init.getDimensions();
        Object value = init.getValue(type);
        if (totalDims == 0) {
            // A scalar with no value leaves the field unset rather than writing a default.
            if (value != null) {
                try {
                    retval.setField(namePrefix+init.getName(), getFieldType(type), value);
                }
                catch (BrokerException ex) {
                    actionError(ex.getMessage(), init.data);
                }
            }
        }
        else {
            countThroughSimpleSequence(retval,
                                       namePrefix+init.getName(),
                                       init.getArrayInitializerElement(),
                                       type, totalDims, init.data);
        }
    }

    /**
     * Recurses one array level per call. At depth 1 the element list becomes a typed array stored
     * as a whole sequence; above that, each element becomes a sub-field indexed by position. For
     * example, m at depth 2 with {{1,2},{3}} sets m[0] to {1,2} and m[1] to {3}.
     */
    private void countThroughSimpleSequence (BrokerEvent retval,
                                             String name, ArrayInitializerElement array,
                                             Token type, int dims, Token valueAbove) {
        Object typedArray;
        int count;

        if (array != null) {
            if (dims == 1) {
                try {
                    typedArray = array.getTypedArray(type.type);
                    retval.setSequenceField(name, getFieldType(type),
                                            0, 0, -1, typedArray);
                }
                catch (BrokerException ex) {
                    actionError(ex.getMessage(), array.getElement());
                }
            }
            else {
                // count is the index appended to the name for each element at this level, starting
                // at 0.
                count = 0;
                while (array != null) {
                    countThroughSimpleSequence(retval, name+"["+Integer.toString(count)+"]",
                                               array.getArrayInitializerElement(),
                                               type, dims-1, array.getElement());
                    count++;
                    array = (ArrayInitializerElement)array.next;
                }
            }
        }
        else if (valueAbove.value == null) {
            // There is no nested list and no scalar, so an empty sequence is created. For name m
            // at depth 2 the target is "m[0]", so createEmptySequence writes m[0][0] and then
            // sizes m[0] to zero.
            createEmptySequence(retval, name+zeroElementBrackets(dims-1), type);
        }
        else {
            // A scalar value where an array was expected is reported at that value's token.
            actionError(ADLRock.msg("DefMaker.arrayExpected"), valueAbove);
        }
    }

    // Struct fields

    private void setAllStructInfosetFields (BrokerEvent retval, Initializer init,
                                            StructType struct, int dims) {
        // Like setAllSimpleInfosetFields, each name in the chain starts with an empty prefix.
        while (init != null) {
            setStructInfosetField(retval, "", init, struct, dims);
            init = (Initializer)init.next;
        }
    }

    /**
     * Handles three initializer forms for a struct-typed name. A bracketed element list becomes a
     * struct sequence. A braced field list fills members under "name.". No initializer writes an
     * empty struct or an empty one-dimensional struct sequence.
     */
    private void setStructInfosetField (BrokerEvent retval,
                                        String namePrefix, Initializer init,
                                        StructType struct, int dims) {
        ArrayInitializerElement array = init.getArrayInitializerElement();
        int totalDims = dims+init.getDimensions();
        if (array != null) {
            countThroughStructSequence(retval, namePrefix+init.getName(),
                                       array, struct, totalDims);
        }
        else {
            Initializer innerInit = init.getInitializer();
            if (innerInit != null) {
                // A field list cannot initialize an array-typed struct name, so this is reported
                // instead of written.
                if (totalDims > 0) {
                    actionError(ADLRock.msg("DefMaker.arrayExpectedForFieldDef",
                                            namePrefix+init.getName()), init.data);
                }
                else {
                    String extendedNamePrefix = namePrefix+init.getName()+'.';
                    workThroughInnerFields(retval, extendedNamePrefix, innerInit, struct);
                }
            }
            else {
                try {
                    if (totalDims == 0) {
                        // The empty struct value is a new event named after the field.
                        retval.setField(namePrefix+init.getName(), BrokerTypeDef.FIELD_TYPE_STRUCT,
                                        new BrokerEvent(null, init.getName()));
                    }
                    else if (totalDims == 1) {
                        retval.setStructSeqFieldFromEvents(namePrefix+init.getName(),
                                                           0, 0, -1, new BrokerEvent[0]);
                    }
                    else {
                        // An uninitialized struct array deeper than one dimension is reported
                        // rather than built.
                        actionError(ADLRock.msg("DefMaker.emptyMultiDimArray"), init.id);
                    }
                }
                catch (BrokerException ex) {
                    actionError(ex.getMessage(), init.data);
                }
            }
        }
    }

    /**
     * Descends one level per call until depth 0, where the element's braced initializer fills
     * members. At depth 1 the element itself is passed down so the next call reads its
     * initializer; above 1, its nested list is passed. For example, s at depth 1 with
     * {{a=1},{a=2}} writes s[0].a and s[1].a. A null list writes nothing.
     */
    private void countThroughStructSequence (BrokerEvent retval,
                                             String name, ArrayInitializerElement array,
                                             StructType struct, int dims) {

        if (array != null) {
            int count;
            if (dims == 0) {
                workThroughInnerFields(retval, name+'.',
                                       array.getInitializer(), struct);
            }
            else {
                count = 0;
                while (array != null) {
                    countThroughStructSequence(retval,
                                               name+"["+Integer.toString(count)+"]",
                                               (dims == 1)?(array):(array.getArrayInitializerElement()),
                                               struct, dims-1);
                    count++;
                    array = (ArrayInitializerElement)array.next;
                }
            }
        }
    }

    /**
     * Resolves each member initializer by name against the struct's declarations, then dispatches
     * like setField, adding the member name's own brackets to the type's depth. An unknown name is
     * reported together with the list of valid names, and the loop goes on to the next
     * initializer.
     */
    private void workThroughInnerFields (BrokerEvent retval,
                                         String namePrefix,
                                         Initializer innerInit,
                                         StructType struct) {
        FieldDeclaration field;
        Token type;
        while (innerInit != null) {
            field = struct.getFieldDeclaration(innerInit.getName());
            if (field != null) {
                type = field.getType();
                // The matching VariableName supplies per-name brackets, e.g. a member declared as
                // v[] adds 1 to the type's depth.
                VariableName v = field.getVariableName(innerInit.getName());
                if (type.obj == null) {
                    setSimpleInfosetField(retval, namePrefix, innerInit, type,
                                          v.getDimensions());
                }
                else if (type.obj instanceof StructType) {
                    StructType innerStruct = (StructType)type.obj;
                    int totalDims = innerStruct.getDimensions()+v.getDimensions();
                    setStructInfosetField(retval, namePrefix, innerInit,
                                          innerStruct, totalDims);
                }
                else if (type.obj instanceof ArrayType) {
                    ArrayType array = (ArrayType)type.obj;
                    if (array.type.obj == null) {
                        int totalDims = array.getDimensions()+v.getDimensions();
                        setSimpleInfosetField(retval, namePrefix, innerInit,
                                              array.type, totalDims);
                    }
                    else if (array.type.obj instanceof StructType) {
                        StructType arrayStruct = (StructType)array.type.obj;
                        int totalDims =
                            array.getDimensions()+
                            arrayStruct.getDimensions()+
                            v.getDimensions();
                        setStructInfosetField(retval, namePrefix, innerInit,
                                              arrayStruct, totalDims);
                    }
                    else {
                        throw new Error("internal error: unknown infoset array type: "+type.obj);
                    }
                }
                else {
                    throw new Error("internal error: unknown infoset field type: "+type.obj);
                }
            }
            else {
                actionError(ADLRock.msg("DefMaker.unknownField",
                                        innerInit.getName(),
                                        struct.validFieldNames()),
                            innerInit.id);
            }
            innerInit = (Initializer)innerInit.next;
        }
    }

    /**
     * Builds the empty-bracket suffix for type-definition field names; 3 gives "[][][]" and 0
     * gives an empty string.
     */
    private String brackets (int dims) {
        if (dims == 0) {
            return "";
        }
        StringBuffer retval = new StringBuffer(dims*2);
        for (int i = 0;i < dims;++i) {
            retval.append("[]");
        }
        return retval.toString();
    }

    /**
     * Builds the index-zero suffix that reaches the first element of each outer level; 2 gives
     * "[0][0]".
     */
    private String zeroElementBrackets (int dims) {
        if (dims == 0) {
            return "";
        }
        StringBuffer retval = new StringBuffer(dims*3);
        for (int i = 0;i < dims;++i) {
            retval.append("[0]");
        }
        return retval.toString();
    }

    // Maps a lexer token type to a broker field type code.
    private short getFieldType (Token type) {
        // An unrecognized token type is reported and 0 is returned, and callers pass that 0 on as
        // the type code.
        short retval = 0;
        switch (type.type) {
            case 288: retval = BrokerTypeDef.FIELD_TYPE_BOOLEAN; break;
            case 289: retval = BrokerTypeDef.FIELD_TYPE_BYTE; break;
            case 290: retval = BrokerTypeDef.FIELD_TYPE_CHAR; break;
            case 291: retval = BrokerTypeDef.FIELD_TYPE_DATE; break;
            case 292: retval = BrokerTypeDef.FIELD_TYPE_DOUBLE; break;
            case 293: retval = BrokerTypeDef.FIELD_TYPE_FLOAT; break;
            case 294: retval = BrokerTypeDef.FIELD_TYPE_INT; break;
            case 295: retval = BrokerTypeDef.FIELD_TYPE_LONG; break;
            case 296: retval = BrokerTypeDef.FIELD_TYPE_SHORT; break;
            case 297: retval = BrokerTypeDef.FIELD_TYPE_STRING; break;
            case 299: retval = BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR; break;
            case 300: retval = BrokerTypeDef.FIELD_TYPE_UNICODE_STRING; break;
            default: 
                actionError(ADLRock.msg("DefMaker.unknownType", type.value.toString()), type);
                break;
        }
        return retval;
    }

    /**
     * A single placeholder date shared by every empty date sequence.
     */
    private static BrokerDate emptyDate = new BrokerDate();

    /**
     * Builds an empty sequence of the element type named by the token. It writes a placeholder at
     * index 0 so the field exists with that element type, then sets the sequence size to zero. The
     * token codes match those in getFieldType.
     */
    private void createEmptySequence (BrokerEvent retval, String fieldName, Token type) {
        try {
            switch (type.type) {
                case 288:
                    retval.setBooleanField(fieldName+"[0]", true);
                    break;
                case 289:
                    retval.setByteField(fieldName+"[0]", (byte)0);
                    break;
                case 290:
                    retval.setCharField(fieldName+"[0]", 'a');
                    break;
                case 291:
                    retval.setDateField(fieldName+"[0]", emptyDate);
                    break;
                case 292:
                    retval.setDoubleField(fieldName+"[0]", 0);
                    break;
                case 293:
                    retval.setFloatField(fieldName+"[0]", 0);
                    break;
                case 294:
                    retval.setIntegerField(fieldName+"[0]", 0);
                    break;
                case 295:
                    retval.setLongField(fieldName+"[0]", 0);
                    break;
                case 296:
                    retval.setShortField(fieldName+"[0]", (short)0);
                    break;
                case 297:
                    retval.setStringField(fieldName+"[0]", "foo");
                    break;
                case 299:
                    retval.setUCCharField(fieldName+"[0]", 'a');
                    break;
                case 300:
                    retval.setUCStringField(fieldName+"[0]", "foo");
                    break;
                default:
                    actionError(ADLRock.msg("DefMaker.unknownType", type.value.toString()), type);
                    break;
            }
            // Also runs after the default case reports an unknown type, sizing whatever field
            // already exists under that name.
            retval.setSequenceFieldSize(fieldName, 0);
        }
        catch (BrokerException ex) {
            ex.printStackTrace();
        }
    }

}
