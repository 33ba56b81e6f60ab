/*
 * Holds one element of an initializer list and, through the inherited next link, the rest of the
 * list, and turns that chain into typed values. Each element's Token either carries a scalar value
 * with a token type or holds a nested Initializer or ArrayInitializerElement in obj. The public
 * getters walk from this element to the end of the chain and collect accepted values in a Vector.
 * Each rejected element is reported through actionError with the offending token, and the Vector
 * is then copied into a new array, so an element that is reported without stopping the run is left
 * out of the result. getTypedArray first rejects any nesting, then picks a converter by the
 * keyword code from ADLTokenTable.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerDate;
import COM.velderia.api.client.BrokerSubscription;
import COM.velderia.api.util.lexer.Token;

import java.text.ParseException;
import java.util.Vector;

/**
 * The following class defines a ArrayInitializerElement in the ADL. It
 * represents an element of an initializer list that has no name.
 *
 */
class ArrayInitializerElement extends Sequence {
    /**
     * The element's content, either a scalar value tagged with a token type or a nested sequence
     * in obj. Every method here reads its fields directly, so it is assumed never to be null after
     * construction.
     */
    private Token                  element;

    /**
     * Passed to checkInitializers as the required subscription names, together with the optional
     * list below. makeSubscription reads only these three names.
     */
    private static final String[]  requiredSubscriptionFields = {"eventTypeName"};

    private static final String[]  optionalSubscriptionFields = {"subId", "filter"};

    public ArrayInitializerElement(ADLRock rock) {
        this(rock, null);
    }

    public ArrayInitializerElement(ADLRock rock, Token element) {
        super(rock);
        // Stores a Token built from the caller's token rather than the caller's object. The
        // one-argument constructor passes null here.
        this.element = new Token(element);
    }

    public Token getElement() {
        return element;
    }

    /**
     * If this element is an initializer, returns it.
     * Otherwise return null.
     */
    public Initializer getInitializer() {
        // The instanceof test alone decides the result. The result is null both for a scalar
        // element and for a nested array element.
        if (element.obj != null && element.obj instanceof Initializer) {
            return (Initializer)element.obj;
        }
        return null;
    }

    /**
     * If this element is an ArrayInitializer, returns it.
     * Otherwise return null.
     */
    public ArrayInitializerElement getArrayInitializerElement() {
        if (element.obj != null && element.obj instanceof ArrayInitializerElement) {
            return (ArrayInitializerElement)element.obj;
        }
        return null;
    }

    /**
     * Looks through the elements of this array initializer to determine if they
     * are all strings, without nesting, without quotes, representing the names of
     * event types. Returns true if so, and false if not.
     */
    public boolean isEventTypeNameArray() {
        // The result starts true and the loop stops at the first failed check or at the end of the
        // chain. The nesting check scans the whole chain from this element on every pass, so a
        // nested element anywhere makes the answer false. An element of type 263, or one whose
        // value is not a String, also makes it false.
        boolean retval = true;
        ArrayInitializerElement e = this;
        while (retval && e != null) {
            Token bad = firstElementWithMoreDimensions(this);
            if (bad != null) {
                retval = false;
            }
            else if (e.element.type == 263) {
                retval = false;
            }
            else if (! (e.element.value instanceof String)) {
                retval = false;
            }
            // The cast assumes every next link in the chain is an ArrayInitializerElement.
            e = (ArrayInitializerElement)e.next;
        }
        return retval;
    }

    /**
     * Extracts the array of event type names, checking for errors.
     */
    public String[] getEventTypeNameArray() {
        // Applies the same checks as isEventTypeNameArray, but reports every failure instead of
        // stopping. Because the nesting check covers the whole chain, a single nested element
        // makes every pass take the first branch, so no names are collected. Otherwise, for the
        // elements a, "b" and c, the quoted element is reported and the result holds a and c.
        Vector v = new Vector();
        ArrayInitializerElement e = this;
        while (e != null) {
            Token bad = firstElementWithMoreDimensions(this);
            if (bad != null) {
                actionError(ADLRock.msg("ArrayInitializerElement.incorrectArrayDimensions"), bad);
            }
            else if (e.element.type == 263) {
                actionError(ADLRock.msg("ArrayInitializerElement.unexpectedQuotes"), e.element);
            }
            else if (e.element.value instanceof String) {
                v.addElement((String)e.element.value);
            }
            else {
                actionError(ADLRock.msg("ArrayInitializerElement.eventTypeNameExpected"), e.element);
            }
            e = (ArrayInitializerElement)e.next;
        }
        String[] retval = new String[v.size()];
        v.copyInto(retval);
        return retval;
    }

    /**
     * Method to construct a BrokerSubscription from the components of an Initializer.
     */
    private BrokerSubscription makeSubscription(Token source) {
        // Starts from a new BrokerSubscription and fills only the fields whose initializer is
        // present. A null source, or a source with no obj, yields the subscription as its
        // constructor left it.
        BrokerSubscription retval = new BrokerSubscription();

        if (source != null && source.obj != null) {
            // Runs before the walk. The loop below does not itself check for missing required
            // names.
            checkInitializers(source, requiredSubscriptionFields, optionalSubscriptionFields);

            // source.obj starts a chain of Initializer objects linked by next. Any name other than
            // subId, eventTypeName or filter matches no branch and is passed over.
            Initializer init = (Initializer)source.obj;
            while (init != null) {
                String name = init.getName();
                if (name.equals("subId")) {
                    retval.sub_id = init.getSubIdData();
                }
                else if (name.equals("eventTypeName")) {
                    retval.event_type_name = init.getEventTypeNameData();
                }
                else if (name.equals("filter")) {
                    retval.filter = init.getStringData();
                }
                init = (Initializer)init.next;
            }
        }

        return retval;
    }

    /**
     * @return An array of BrokerSubscription constructed from subscriptions in
     *          this array initializer.
     */
    public BrokerSubscription[] getSubscriptionArray() {
        // Each element must hold an Initializer in obj. A nested array, or a plain value with no
        // obj, is reported. Only Initializer elements produce entries, and they keep list order.
        Vector v = new Vector();
        ArrayInitializerElement e = this;
        while (e != null) {
            if (e.element.obj != null && e.element.obj instanceof Initializer) {
                v.addElement(makeSubscription(e.element));
            }
            else if (e.element.obj != null && e.element.obj instanceof ArrayInitializerElement) {
                actionError(ADLRock.msg("ArrayInitializerElement.unexpectedNesting"), e.element);
            }
            else {
                actionError(ADLRock.msg("ArrayInitializerElement.emptySubscription"), e.element);
            }
            e = (ArrayInitializerElement)e.next;
        }
        BrokerSubscription[] retval = new BrokerSubscription[v.size()];
        v.copyInto(retval);
        return retval;
    }

    /**
     * @return An array of Strings which are the names of the brokers and
     *          servers to publish to.
     */
    public String[] getBrokerAndServerNameArray() {
        // An accepted entry must be a type 263 token that contains exactly one '@' with at least
        // one character on each side, and it is kept whole rather than split. For example, b@s
        // passes (the index is 1 and the length is 3). @s fails because the index is 0, b@ fails
        // because index 1 equals the length minus one, and a@b@c fails on the second '@'.
        Vector v = new Vector();
        ArrayInitializerElement e = this;
        while (e != null) {
            if (e.element.type != 263) {
                actionError(ADLRock.msg("ArrayInitializerElement.brokerAndServerExpected"), e.element);
            }
            else {
                String bsname = (String)e.element.value;
                int index = bsname.indexOf('@');
                if (index <= 0 || index >= (bsname.length()-1)) {
                    actionError(ADLRock.msg("ArrayInitializerElement.brokerAndServerExpected"), e.element);
                }
                else {
                    int secondIndex = bsname.indexOf('@', index+1);
                    if (secondIndex != -1) {
                        actionError(ADLRock.msg("ArrayInitializerElement.brokerAndServerExpected"), e.element);
                    }
                    else {
                        v.addElement(bsname);
                    }
                }
            }
            e = (ArrayInitializerElement)e.next;
        }
        String[] retval = new String[v.size()];
        v.copyInto(retval);
        return retval;
    }

    /**
     * @return the contents of this array, constructed based on the correct
     *          array type for the given type code.
     */
    public Object getTypedArray(short type) {
        // Returns null when nesting is found or the code has no case. Otherwise the result is a
        // primitive array for the numeric, boolean and char codes, and a String or BrokerDate
        // array for the string and date codes. char and unicode_char share one converter, as do
        // string and unicode_string. Code 298 (struct), like any unlisted code, goes to the
        // default branch.
        Object retval = null;
        // Nesting is checked once for the whole chain before any converter runs. The converters
        // below therefore look only at scalar token types and never at obj.
        Token bad = firstElementWithMoreDimensions(this);
        if (bad != null) {
            actionError(ADLRock.msg("ArrayInitializerElement.tooMuchNesting"), bad);
        }
        else {
            // type codes are the keyword tokens of ADLTokenTable
            switch (type) {
                case 288: // boolean
                    retval = getBooleanArray();
                    break;
                case 289: // byte
                    retval = getByteArray();
                    break;
                case 290: // char
                    retval = getCharacterArray();
                    break;
                case 291: // date
                    retval = getBrokerDateArray();
                    break;
                case 292: // double
                    retval = getDoubleArray();
                    break;
                case 293: // float
                    retval = getFloatArray();
                    break;
                case 294: // int
                    retval = getIntegerArray();
                    break;
                case 295: // long
                    retval = getLongArray();
                    break;
                case 296: // short
                    retval = getShortArray();
                    break;
                case 297: // string
                    retval = getStringArray();
                    break;
                case 299: // unicode_char
                    retval = getCharacterArray();
                    break;
                case 300: // unicode_string
                    retval = getStringArray();
                    break;
                default:
                    // Reported against this element's token, because the type code does not belong
                    // to any single element.
                    actionError("internal error: unknown type", this.element);
                    break;
            }
        }
        return retval;
    }

    /**
     * Finds the first element which contains more dimensions than this
     * array initializer; i.e., it contains something which is not an
     * identifier or expression.
     */
    private Token firstElementWithMoreDimensions(ArrayInitializerElement e) {
        // Walks from the given element to the end and returns the token of the first element whose
        // obj is set, that is, one that holds a nested sequence rather than a scalar. A result of
        // null means the chain is flat, and this includes the case where e itself is null.
        while (e != null) {
            if (e.element.obj != null) {
                return e.element;
            }
            e = (ArrayInitializerElement)e.next;
        }
        return null;
    }

    /**
     * @return Checks the array elements for booleans, and builds a boolean array from them.
     */
    private boolean[] getBooleanArray() {
        Vector v = new Vector();
        ArrayInitializerElement e = this;
        while (e != null) {
            // Only type 261 tokens are accepted. The loop below casts each stored value to
            // Boolean, so such tokens must carry a Boolean value.
            if (e.element.type == 261) {
                v.addElement(e.element.value);
            }
            else {
                actionError(ADLRock.msg("ArrayInitializerElement.booleanExpected"), e.element);
            }
            e = (ArrayInitializerElement)e.next;
        }

        boolean[] retval = new boolean[v.size()];
        for (int i=0; i<v.size(); i++) {
            retval[i] = ((Boolean)v.elementAt(i)).booleanValue();
        }
        return retval;
    }

    /**
     * @return Checks the array elements for bytes, and builds a byte array from them.
     */
    private byte[] getByteArray() {
        Vector v = new Vector();
        ArrayInitializerElement e = this;
        while (e != null) {
            // Type 259 literals carry an Integer or a Long. The value is widened to long so the
            // range test is exact for both. For example, 127 and -128 are kept, while 200 is
            // reported because it exceeds Byte.MAX_VALUE.
            if (e.element.type == 259) {
                long n = 0;
                if (e.element.value instanceof Integer) {
                    n = ((Integer)e.element.value).intValue();
                }
                else if (e.element.value instanceof Long) {
                    n = ((Long)e.element.value).longValue();
                }
                else {
                    actionError("internal error: literal is not an Integer or Long", e.element);
                }

                if (n < Byte.MIN_VALUE || n > Byte.MAX_VALUE) {
                    actionError(ADLRock.msg("Generic.byteExpectedValues",
                                                     Byte.toString(Byte.MIN_VALUE),
                                                     Byte.toString(Byte.MAX_VALUE)),
                                 e.element);
                }
                else {
                    // The boxed Integer or Long is stored, not the widened long, so the second
                    // loop has to test both types again.
                    v.addElement(e.element.value);
                }
            }
            else {
                actionError(ADLRock.msg("Generic.byteExpectedNoValues"), e.element);
            }
            e = (ArrayInitializerElement)e.next;
        }

        // Narrowing happens only after the range test, so byteValue returns the same number that
        // was written in the source.
        byte[] retval = new byte[v.size()];
        for (int i=0; i<v.size(); i++) {
            Object o = v.elementAt(i);
            if (o instanceof Integer) {
                retval[i] = ((Integer)o).byteValue();
            }
            else if (o instanceof Long) {
                retval[i] = ((Long)o).byteValue();
            }
        }
        return retval;
    }

    /**
     * @return Checks the array elements for shorts, and builds a short array from them.
     */
    private short[] getShortArray() {
        Vector v = new Vector();
        ArrayInitializerElement e = this;
        while (e != null) {
            // Uses the same scheme as the byte converter, with the short range. For example, 40000
            // is reported and -32768 is kept.
            if (e.element.type == 259) {
                long n = 0;
                if (e.element.value instanceof Integer) {
                    n = ((Integer)e.element.value).intValue();
                }
                else if (e.element.value instanceof Long) {
                    n = ((Long)e.element.value).longValue();
                }
                else {
                    actionError("internal error: literal is not an Integer or Long", e.element);
                }

                if (n < Short.MIN_VALUE || n > Short.MAX_VALUE) {
                    actionError(ADLRock.msg("Generic.shortExpectedValues",
                                                     Short.toString(Short.MIN_VALUE),
                                                     Short.toString(Short.MAX_VALUE)),
                                 e.element);
                }
                else {
                    v.addElement(e.element.value);
                }
            }
            else {
                actionError(ADLRock.msg("Generic.shortExpectedNoValues"), e.element);
            }
            e = (ArrayInitializerElement)e.next;
        }

        short[] retval = new short[v.size()];
        for (int i=0; i<v.size(); i++) {
            Object o = v.elementAt(i);
            if (o instanceof Integer) {
                retval[i] = ((Integer)o).shortValue();
            }
            else if (o instanceof Long) {
                retval[i] = ((Long)o).shortValue();
            }
        }
        return retval;
    }

    /**
     * @return Checks the array elements for integers, and builds an int array from them.
     */
    private int[] getIntegerArray() {
        Vector v = new Vector();
        ArrayInitializerElement e = this;
        while (e != null) {
            // An Integer literal always passes this range test. A Long such as 3000000000 fails it
            // and is reported.
            if (e.element.type == 259) {
                long n = 0;
                if (e.element.value instanceof Integer) {
                    n = ((Integer)e.element.value).intValue();
                }
                else if (e.element.value instanceof Long) {
                    n = ((Long)e.element.value).longValue();
                }
                else {
                    actionError("internal error: literal is not an Integer or Long", e.element);
                }

                if (n < Integer.MIN_VALUE || n > Integer.MAX_VALUE) {
                    actionError(ADLRock.msg("Generic.integerExpectedValues",
                                                     Integer.toString(Integer.MIN_VALUE),
                                                     Integer.toString(Integer.MAX_VALUE)),
                                 e.element);
                }
                else {
                    v.addElement(e.element.value);
                }
            }
            else {
                actionError(ADLRock.msg("Generic.integerExpectedNoValues"), e.element);
            }
            e = (ArrayInitializerElement)e.next;
        }

        int[] retval = new int[v.size()];
        for (int i=0; i<v.size(); i++) {
            Object o = v.elementAt(i);
            if (o instanceof Integer) {
                retval[i] = ((Integer)o).intValue();
            }
            else if (o instanceof Long) {
                retval[i] = ((Long)o).intValue();
            }
        }
        return retval;
    }

    /**
     * @return Checks the array elements for longs, and builds a long array from them.
     */
    private long[] getLongArray() {
        Vector v = new Vector();
        ArrayInitializerElement e = this;
        while (e != null) {
            // Every type 259 literal is accepted without a range test, because both Integer and
            // Long values fit in a long.
            if (e.element.type == 259) {
                v.addElement(e.element.value);
            }
            else {
                actionError(ADLRock.msg("ArrayInitializerElement.longExpected"), e.element);
            }
            e = (ArrayInitializerElement)e.next;
        }

        long retval[] = new long[v.size()];
        for (int i=0; i<v.size(); i++) {
            Object num = v.elementAt(i);
            if (num instanceof Long) {
                retval[i] = ((Long)num).longValue();
            }
            else if (num instanceof Integer) {
                retval[i] = ((Integer)num).intValue();
            }
            else {
                actionError("internal error: something is not an Integer or Long", this.element);
            }
        }
        return retval;
    }

    /**
     * @return Checks the array elements for floats, and builds a float array from them.
     */
    private float[] getFloatArray() {
        Vector v = new Vector();
        ArrayInitializerElement e = this;
        while (e != null) {
            // Type 260 values are stored as they are, and type 259 literals are converted to
            // Double. The loop below can therefore cast every entry to Double and narrow it to
            // float. For example, the int literal 16777217 becomes 16777216.0f.
            if (e.element.type == 260) {
                v.addElement(e.element.value);
            }
            else if (e.element.type == 259) {
                if (e.element.value instanceof Integer) {
                    v.addElement(new Double(((Integer)e.element.value).doubleValue()));
                }
                else if (e.element.value instanceof Long) {
                    v.addElement(new Double(((Long)e.element.value).doubleValue()));
                }
                else {
                    actionError("internal error: literal is not an Integer or Long", e.element);
                }
            }
            else {
                actionError(ADLRock.msg("ArrayInitializerElement.floatExpected"), e.element);
            }
            e = (ArrayInitializerElement)e.next;
        }

        float[] retval = new float[v.size()];
        for (int i=0; i<v.size(); i++) {
            Double d = (Double)v.elementAt(i);
            retval[i] = d.floatValue();
        }
        return retval;
    }

    /**
     * @return Checks the array elements for doubles, and builds a double array from them.
     */
    private double[] getDoubleArray() {
        Vector v = new Vector();
        ArrayInitializerElement e = this;
        while (e != null) {
            // Accepts type 260 values and type 259 literals widened to Double, with no range test.
            // A Long above 2^53 loses low digits in the conversion, so 9007199254740993 becomes
            // 9007199254740992.0.
            if (e.element.type == 260) {
                v.addElement(e.element.value);
            }
            else if (e.element.type == 259) {
                if (e.element.value instanceof Integer) {
                    v.addElement(new Double(((Integer)e.element.value).doubleValue()));
                }
                else if (e.element.value instanceof Long) {
                    v.addElement(new Double(((Long)e.element.value).doubleValue()));
                }
                else {
                    actionError("internal error: literal is not an Integer or Long", e.element);
                }
            }
            else {
                actionError(ADLRock.msg("ArrayInitializerElement.doubleExpected"), e.element);
            }
            e = (ArrayInitializerElement)e.next;
        }

        double[] retval = new double[v.size()];
        for (int i=0; i<v.size(); i++) {
            retval[i] = ((Double)v.elementAt(i)).doubleValue();
        }
        return retval;
    }

    /**
     * @return Checks the array elements for characters, and builds a character array from them.
     * Only literal characters are accepted.
     */
    private char[] getCharacterArray() {
        Vector v = new Vector();
        ArrayInitializerElement e = this;
        while (e != null) {
            // Only type 262 tokens are accepted. The cast to Character below relies on their value
            // being a Character.
            if (e.element.type == 262) {
                v.addElement(e.element.value);
            }
            else {
                actionError(ADLRock.msg("ArrayInitializerElement.charExpected"), e.element);
            }
            e = (ArrayInitializerElement)e.next;
        }

        char[] retval = new char[v.size()];
        for (int i=0; i<v.size(); i++) {
            Character c = (Character)v.elementAt(i);
            retval[i] = c.charValue();
        }
        return retval;
    }

    /**
     * @return Checks the array elements for strings, and builds a string array from them.
     */
    private String[] getStringArray() {
        Vector v = new Vector();
        ArrayInitializerElement e = this;
        while (e != null) {
            // Both type 264 and type 263 tokens count as strings here, unlike
            // getEventTypeNameArray, which rejects type 263.
            if (e.element.type == 264 || e.element.type == 263) {
                v.addElement(e.element.value);
            }
            else {
                actionError(ADLRock.msg("ArrayInitializerElement.stringExpected"), e.element);
            }
            e = (ArrayInitializerElement)e.next;
        }

        String[] retval = new String[v.size()];
        v.copyInto(retval);
        return retval;
    }

    /**
     * @return Checks the array elements for Strings, and builds a BrokerDate array from them.
     */
    private BrokerDate[] getBrokerDateArray() {
        Vector v = new Vector();
        ArrayInitializerElement e = this;
        while (e != null) {
            // Only type 263 tokens are parsed. If the BrokerDate constructor rejects the text with
            // a ParseException or an IllegalArgumentException, the element is reported with that
            // exception's message and no date is added for it.
            if (e.element.type == 263) {
                try {
                    v.addElement(new BrokerDate(((String)e.element.value)));
                }
                catch (ParseException ex) {
                    actionError(ex.getMessage(), e.element);
                }
                catch (IllegalArgumentException ex) {
                    actionError(ex.getMessage(), e.element);
                }
            }
            else {
                actionError(ADLRock.msg("ArrayInitializerElement.dateStringExpected"), e.element);
            }
            e = (ArrayInitializerElement)e.next;
        }

        BrokerDate[] retval = new BrokerDate[v.size()];
        v.copyInto(retval);
        return retval;
    }

    public String toString() {
        return "\n[ArrayInitializerElement: element = " + this.element + "\n"
                              + "                          super   = " + super.toString() + "]";
    }

    public void printTree(int indent) {
        indent(indent);
        // A scalar element prints its value, or (empty) when it has neither an obj nor a value. A
        // nested element prints its sequence four columns deeper, and then the inherited printTree
        // runs at the original indent.
        if (this.element.obj == null) {
            if (this.element.value == null) {
                System.out.println("ArrayInitializerElement (empty)");
            }
            else {
                System.out.println("ArrayInitializerElement: element=" + this.element.value);
            }
        }
        else {
            System.out.println("ArrayInitializerElement");
            ( (Sequence) this.element.obj).printTree(indent + 4);
        }
        super.printTree(indent);
    }
} /* End of ArrayInitializerElement */
