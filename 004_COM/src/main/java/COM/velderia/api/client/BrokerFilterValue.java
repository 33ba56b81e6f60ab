package COM.velderia.api.client;

import COM.velderia.api.util.parser.ParserToken;

/**
 * A token or sub-expression of a filter being compiled: its type code, value or operator, where it
 * stands in the filter text, and the next argument when it is in a function's argument list.
 */
class BrokerFilterValue implements ParserToken
{
    short type;
    Object v;
    short op;
    // true if the token is a field name
    boolean field;
    // the filter text, and where the token starts and how long it is
    String expr;
    int start;
    int extent;
    int linestart;
    int linenum;
    // next argument of a function call
    BrokerFilterValue next;

    /**
     * Copies every field, so the copy shares v and the next argument chain with t2. t2 must be a
     * BrokerFilterValue, or the cast throws ClassCastException.
     */
    public void copyFrom(ParserToken t2)
    {
        BrokerFilterValue other = (BrokerFilterValue) t2;
        type = other.type;
        v = other.v;
        op = other.op;
        field = other.field;
        expr = other.expr;
        start = other.start;
        extent = other.extent;
        linestart = other.linestart;
        linenum = other.linenum;
        next = other.next;
    }
}
