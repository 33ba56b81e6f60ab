package com.solrilor.nfast.marshall;

/**
 * Types of channel; Any lets the module choose.
 */
public class M_ChannelType
{
    public static final int Any = 0;

    /** The name of a value, or "???" for a value with no name. */
    public static String toString(long v)
    {
        // Only Any has a name; every other value gives "???".
        switch ((int)v) {
        case Any: return "Any";
        default: return "???";
        }
    }

    /** The value of a name, or -1 for an unknown name. */
    public static int toInt(String s)
    {
        // Matching is exact and case-sensitive; s may not be null.
        if (s.equals("Any")) return Any;
        return -1;
    }
}
