package com.solrilor.nfast.marshall;

/**
 * Key types, named after the generation parameter variants that select them.
 */
public class M_KeyType
{
    public static final int RSAPrivate = 2;
    public static final int Random = 7;
    public static final int RC2 = 14;
    public static final int RC5 = 16;
    public static final int DSAPrivate = 19;
    public static final int Wrapped = 23;

    /** The name of a value, or "???" for a value with no name. */
    public static String toString(long v)
    {
        // A name must be added both here and in toInt so that it round-trips.
        switch ((int)v) {
        case RSAPrivate: return "RSAPrivate";
        case Random: return "Random";
        case RC2: return "RC2";
        case RC5: return "RC5";
        case DSAPrivate: return "DSAPrivate";
        case Wrapped: return "Wrapped";
        default: return "???";
        }
    }

    /** The value of a name, or -1 for an unknown name. */
    public static int toInt(String s)
    {
        // s must not be null, since equals is called on it.
        if (s.equals("RSAPrivate")) return RSAPrivate;
        if (s.equals("Random")) return Random;
        if (s.equals("RC2")) return RC2;
        if (s.equals("RC5")) return RC5;
        if (s.equals("DSAPrivate")) return DSAPrivate;
        if (s.equals("Wrapped")) return Wrapped;
        // -1 matches no constant here.
        return -1;
    }
}
