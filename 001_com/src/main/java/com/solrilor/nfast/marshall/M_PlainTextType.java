package com.solrilor.nfast.marshall;

/**
 * Forms of a plain text: a byte string or a number.
 */
public class M_PlainTextType
{
    public static final int Bytes = 0;
    public static final int Bignum = 1;

    /** The name of a value, or "???" for a value with no name. */
    public static String toString(long v)
    {
        // The cast keeps the low 32 bits, so 0x100000001 names Bignum.
        switch ((int)v) {
        case Bytes: return "Bytes";
        case Bignum: return "Bignum";
        default: return "???";
        }
    }

    /** The value of a name, or -1 for an unknown name. */
    public static int toInt(String s)
    {
        // Names match exactly and case-sensitively. Callers must check for -1, which is not a
        // legal type.
        if (s.equals("Bytes")) return Bytes;
        if (s.equals("Bignum")) return Bignum;
        return -1;
    }
}
