package com.solrilor.nfast.marshall;

/**
 * Formats of a key blob, by the key that protects it.
 */
public class M_BlobFormat
{
    public static final int Module = 5;
    public static final int Token = 6;
    public static final int Direct = 7;
    public static final int Indirect = 8;

    /** The name of a value, or "???" for a value with no name. */
    public static String toString(long v)
    {
        // Only the low 32 bits are matched, so 0x100000005 also gives "Module".
        switch ((int)v) {
        case Module: return "Module";
        case Token: return "Token";
        case Direct: return "Direct";
        case Indirect: return "Indirect";
        default: return "???";
        }
    }

    /** The value of a name, or -1 for an unknown name. */
    public static int toInt(String s)
    {
        // Names match exactly and case-sensitively; s may not be null.
        if (s.equals("Module")) return Module;
        if (s.equals("Token")) return Token;
        if (s.equals("Direct")) return Direct;
        if (s.equals("Indirect")) return Indirect;
        return -1;
    }
}
