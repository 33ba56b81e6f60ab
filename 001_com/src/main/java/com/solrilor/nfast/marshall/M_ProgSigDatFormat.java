package com.solrilor.nfast.marshall;

/**
 * Formats of programming signed data.
 */
public class M_ProgSigDatFormat
{
    public static final int Two = 2;

    /** The name of a value, or "???" for a value with no name. */
    public static String toString(long v)
    {
        switch ((int)v) {
        case Two: return "Two";
        default: return "???";
        }
    }

    /** The value of a name, or -1 for an unknown name. */
    public static int toInt(String s)
    {
        // Exact, case-sensitive match; every other string, including "2", gives -1.
        if (s.equals("Two")) return Two;
        return -1;
    }
}
