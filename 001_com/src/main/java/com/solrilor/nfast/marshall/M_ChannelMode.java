package com.solrilor.nfast.marshall;

/**
 * What a channel does with the data passed through it.
 */
public class M_ChannelMode
{
    public static final int Encrypt = 0;
    public static final int Decrypt = 1;
    public static final int Sign = 2;
    public static final int Verify = 3;

    /** The name of a value, or "???" for a value with no name. */
    public static String toString(long v)
    {
        // Only the low 32 bits are matched, so a value past the int range can still name a mode.
        switch ((int)v) {
        case Encrypt: return "Encrypt";
        case Decrypt: return "Decrypt";
        case Sign: return "Sign";
        case Verify: return "Verify";
        default: return "???";
        }
    }

    /** The value of a name, or -1 for an unknown name. */
    public static int toInt(String s)
    {
        // Names match exactly and case-sensitively; s may not be null.
        if (s.equals("Encrypt")) return Encrypt;
        if (s.equals("Decrypt")) return Decrypt;
        if (s.equals("Sign")) return Sign;
        if (s.equals("Verify")) return Verify;
        return -1;
    }
}
