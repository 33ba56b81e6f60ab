package com.solrilor.nfast.marshall;

/**
 * Operations on a non-volatile memory file; 1 and 7 carry no value.
 */
public class M_NVMemOpType
{
    public static final int Write = 2;
    public static final int Incr = 3;
    public static final int Decr = 4;
    public static final int BitSet = 5;
    public static final int BitClear = 6;

    /** The name of a value, or "???" for a value with no name. */
    public static String toString(long v)
    {
        // Only 2 to 6 have names; any other value, including 1 and 7, prints as ???.
        switch ((int)v) {
        case Write: return "Write";
        case Incr: return "Incr";
        case Decr: return "Decr";
        case BitSet: return "BitSet";
        case BitClear: return "BitClear";
        default: return "???";
        }
    }

    /** The value of a name, or -1 for an unknown name. */
    public static int toInt(String s)
    {
        // s must not be null. An unknown name gives -1, which no operation uses.
        if (s.equals("Write")) return Write;
        if (s.equals("Incr")) return Incr;
        if (s.equals("Decr")) return Decr;
        if (s.equals("BitSet")) return BitSet;
        if (s.equals("BitClear")) return BitClear;
        return -1;
    }
}
