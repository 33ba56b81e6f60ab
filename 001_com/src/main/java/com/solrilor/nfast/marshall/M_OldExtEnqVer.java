package com.solrilor.nfast.marshall;

/**
 * Versions of the old extended enquiry reply.
 */
public class M_OldExtEnqVer
{
    public static final int One = 1;

    /** The name of a value, or "???" for a value with no name. */
    public static String toString(long v)
    {
        // The cast keeps only the low 32 bits, so 0x100000001 also maps to "One".
        switch ((int)v) {
        case One: return "One";
        default: return "???";
        }
    }

    /** The value of a name, or -1 for an unknown name. */
    public static int toInt(String s)
    {
        if (s.equals("One")) return One;
        return -1;
    }
}
