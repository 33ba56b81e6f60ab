/*
 * Defines integer codes for cryptographic mechanisms and converts between each code and its name
 * in both directions. The M_Mech_Cipher subclasses compare the tag passed to marshall(ctx, tag)
 * against these constants, so a payload class is checked against the mechanism it is sent with.
 * toString and toInt cover the same set of names, so toInt(toString(c)) returns c for every
 * constant c. Any other code prints as "???", and any other name maps to -1. Both methods are
 * static and keep no state.
 */
package com.solrilor.nfast.marshall;

public class M_Mech {

    /**
     * The numbering has gaps: 0x8, 0x12, 0x17 and 0x19 have no constant, so toString returns "???"
     * for them and toInt never yields them. A new code needs a constant here, a case in toString
     * and a line in toInt, or the round trip between the two methods breaks for it.
     */
    public static final int Any           = 0x0;
    public static final int DESmCBCi64pPKCS5 = 0x1;
    public static final int RSApPKCS1     = 0x2;
    public static final int DES3OldFwConf = 0x3;
    public static final int RC2mCBCi64pPKCS5 = 0x4;
    public static final int RC5mCBCi64pPKCS5 = 0x5;
    public static final int RC2mECBpPKCS5 = 0x6;
    public static final int DESmECBpPKCS5 = 0x7;
    public static final int RC5mECBpPKCS5 = 0x9;
    public static final int DSA           = 0xa;
    public static final int ArcFourpNONE  = 0xb;
    public static final int IDEAmCBCi64pPKCS5 = 0xc;
    public static final int IDEAmECBpPKCS5 = 0xd;
    public static final int RC2mCBCMACi64pPKCS5 = 0xe;
    public static final int RC5mCBCMACi64pPKCS5 = 0xf;
    public static final int IDEAmCBCMACi64pPKCS5 = 0x10;
    public static final int DESmCBCMACi64pPKCS5 = 0x11;
    public static final int CASTmCBCi64pPKCS5 = 0x13;
    public static final int CASTmECBpPKCS5 = 0x14;
    public static final int CASTmCBCMACi64pPKCS5 = 0x15;
    public static final int DESmECBpNONE  = 0x16;
    public static final int DESmCBCpNONE  = 0x18;
    public static final int DHKeyExchange = 0x1a;
    public static final int ElGamal       = 0x1b;
    public static final int IDEAmECBpNONE = 0x1c;
    public static final int CASTmECBpNONE = 0x1d;
    public static final int RC2mECBpNONE  = 0x1e;
    public static final int RC5mECBpNONE  = 0x1f;
    public static final int CASTmCBCpNONE = 0x20;
    public static final int IDEAmCBCpNONE = 0x21;
    /**
     * Generic64 and Generic64MAC are among the tags accepted by M_Mech_Cipher_Generic64 and
     * M_Mech_Cipher_Generic64MAC, alongside the block-cipher codes named in those classes' tag
     * checks.
     */
    public static final int Generic64     = 0x22;
    public static final int Generic64MAC  = 0x23;
    public static final int RSApSETOAEP   = 0x24;
    public static final int DES3mCBCi64pPKCS5 = 0x25;
    public static final int DES3mECBpPKCS5 = 0x26;
    public static final int DES3mCBCMACi64pPKCS5 = 0x27;
    public static final int DES3mECBpNONE = 0x28;
    public static final int DES3mCBCpNONE = 0x29;
    public static final int RC2mCBCpNONE  = 0x2a;
    public static final int RC5mCBCpNONE  = 0x2b;
    public static final int SHA1Hash      = 0x2c;
    public static final int MD5Hash       = 0x2d;
    public static final int MD2Hash       = 0x2e;
    public static final int SkipjackmECBpNONE = 0x2f;
    public static final int SkipjackmECBpPKCS5 = 0x30;
    public static final int SkipjackmCBCpNONE = 0x31;
    public static final int SkipjackmCBCi64pPKCS5 = 0x32;
    public static final int SkipjackmCBCMACi64pPKCS5 = 0x33;
    public static final int RIPEMD160Hash = 0x34;
    public static final int HMACMD2       = 0x35;
    public static final int HMACMD5       = 0x36;
    public static final int HMACSHA1      = 0x37;
    public static final int HMACRIPEMD160 = 0x38;
    public static final int RSAhASCIIHexSHA1pPKCS1 = 0x39;
    public static final int RSAhMD5pPKCS1 = 0x3a;
    public static final int RSAhSHA1pPKCS1 = 0x3b;
    public static final int RSAhRIPEMD160pPKCS1 = 0x3c;
    public static final int RSApPKCS1OAEP = 0x3d;

    /**
     * Takes a long but switches on (int)m, because a Java switch cannot take a long. The cast
     * keeps only the low 32 bits, so 0x10000000aL becomes 0xa and returns "DSA" rather than "???".
     * Negative inputs such as -1 match no case.
     */
    public static String toString(long m)
    {
        switch((int)m) {
        // Each case returns the exact spelling of the constant with that value, which is also the
        // spelling toInt tests for.
        case 0x0: return "Any";
        case 0x1: return "DESmCBCi64pPKCS5";
        case 0x2: return "RSApPKCS1";
        case 0x3: return "DES3OldFwConf";
        case 0x4: return "RC2mCBCi64pPKCS5";
        case 0x5: return "RC5mCBCi64pPKCS5";
        case 0x6: return "RC2mECBpPKCS5";
        case 0x7: return "DESmECBpPKCS5";
        case 0x9: return "RC5mECBpPKCS5";
        case 0xa: return "DSA";
        case 0xb: return "ArcFourpNONE";
        case 0xc: return "IDEAmCBCi64pPKCS5";
        case 0xd: return "IDEAmECBpPKCS5";
        case 0xe: return "RC2mCBCMACi64pPKCS5";
        case 0xf: return "RC5mCBCMACi64pPKCS5";
        case 0x10: return "IDEAmCBCMACi64pPKCS5";
        case 0x11: return "DESmCBCMACi64pPKCS5";
        case 0x13: return "CASTmCBCi64pPKCS5";
        case 0x14: return "CASTmECBpPKCS5";
        case 0x15: return "CASTmCBCMACi64pPKCS5";
        case 0x16: return "DESmECBpNONE";
        case 0x18: return "DESmCBCpNONE";
        case 0x1a: return "DHKeyExchange";
        case 0x1b: return "ElGamal";
        case 0x1c: return "IDEAmECBpNONE";
        case 0x1d: return "CASTmECBpNONE";
        case 0x1e: return "RC2mECBpNONE";
        case 0x1f: return "RC5mECBpNONE";
        case 0x20: return "CASTmCBCpNONE";
        case 0x21: return "IDEAmCBCpNONE";
        case 0x22: return "Generic64";
        case 0x23: return "Generic64MAC";
        case 0x24: return "RSApSETOAEP";
        case 0x25: return "DES3mCBCi64pPKCS5";
        case 0x26: return "DES3mECBpPKCS5";
        case 0x27: return "DES3mCBCMACi64pPKCS5";
        case 0x28: return "DES3mECBpNONE";
        case 0x29: return "DES3mCBCpNONE";
        case 0x2a: return "RC2mCBCpNONE";
        case 0x2b: return "RC5mCBCpNONE";
        case 0x2c: return "SHA1Hash";
        case 0x2d: return "MD5Hash";
        case 0x2e: return "MD2Hash";
        case 0x2f: return "SkipjackmECBpNONE";
        case 0x30: return "SkipjackmECBpPKCS5";
        case 0x31: return "SkipjackmCBCpNONE";
        case 0x32: return "SkipjackmCBCi64pPKCS5";
        case 0x33: return "SkipjackmCBCMACi64pPKCS5";
        case 0x34: return "RIPEMD160Hash";
        case 0x35: return "HMACMD2";
        case 0x36: return "HMACMD5";
        case 0x37: return "HMACSHA1";
        case 0x38: return "HMACRIPEMD160";
        case 0x39: return "RSAhASCIIHexSHA1pPKCS1";
        case 0x3a: return "RSAhMD5pPKCS1";
        case 0x3b: return "RSAhSHA1pPKCS1";
        case 0x3c: return "RSAhRIPEMD160pPKCS1";
        case 0x3d: return "RSApPKCS1OAEP";
        // Reached for gap codes, for codes above 0x3d and for negatives; a caller cannot tell
        // these cases apart from the returned text.
        default: return "???";
        }
    }

    /**
     * Reverses toString by testing each name in turn with an exact, case-sensitive match, so "DSA"
     * gives 0xa while "dsa" or " DSA" give -1. A null s throws NullPointerException from
     * compareTo. The order of the tests does not change the result, since no two names are equal.
     */
    public static int toInt(String s)
    {
        // compareTo(...) == 0 holds exactly when the two strings have the same characters, the
        // same test as equals for a non-null argument.
        if(s.compareTo("Any") == 0) return 0x0;
        if(s.compareTo("DESmCBCi64pPKCS5") == 0) return 0x1;
        if(s.compareTo("RSApPKCS1") == 0) return 0x2;
        if(s.compareTo("DES3OldFwConf") == 0) return 0x3;
        if(s.compareTo("RC2mCBCi64pPKCS5") == 0) return 0x4;
        if(s.compareTo("RC5mCBCi64pPKCS5") == 0) return 0x5;
        if(s.compareTo("RC2mECBpPKCS5") == 0) return 0x6;
        if(s.compareTo("DESmECBpPKCS5") == 0) return 0x7;
        if(s.compareTo("RC5mECBpPKCS5") == 0) return 0x9;
        if(s.compareTo("DSA") == 0) return 0xa;
        if(s.compareTo("ArcFourpNONE") == 0) return 0xb;
        if(s.compareTo("IDEAmCBCi64pPKCS5") == 0) return 0xc;
        if(s.compareTo("IDEAmECBpPKCS5") == 0) return 0xd;
        if(s.compareTo("RC2mCBCMACi64pPKCS5") == 0) return 0xe;
        if(s.compareTo("RC5mCBCMACi64pPKCS5") == 0) return 0xf;
        if(s.compareTo("IDEAmCBCMACi64pPKCS5") == 0) return 0x10;
        if(s.compareTo("DESmCBCMACi64pPKCS5") == 0) return 0x11;
        if(s.compareTo("CASTmCBCi64pPKCS5") == 0) return 0x13;
        if(s.compareTo("CASTmECBpPKCS5") == 0) return 0x14;
        if(s.compareTo("CASTmCBCMACi64pPKCS5") == 0) return 0x15;
        if(s.compareTo("DESmECBpNONE") == 0) return 0x16;
        if(s.compareTo("DESmCBCpNONE") == 0) return 0x18;
        if(s.compareTo("DHKeyExchange") == 0) return 0x1a;
        if(s.compareTo("ElGamal") == 0) return 0x1b;
        if(s.compareTo("IDEAmECBpNONE") == 0) return 0x1c;
        if(s.compareTo("CASTmECBpNONE") == 0) return 0x1d;
        if(s.compareTo("RC2mECBpNONE") == 0) return 0x1e;
        if(s.compareTo("RC5mECBpNONE") == 0) return 0x1f;
        if(s.compareTo("CASTmCBCpNONE") == 0) return 0x20;
        if(s.compareTo("IDEAmCBCpNONE") == 0) return 0x21;
        if(s.compareTo("Generic64") == 0) return 0x22;
        if(s.compareTo("Generic64MAC") == 0) return 0x23;
        if(s.compareTo("RSApSETOAEP") == 0) return 0x24;
        if(s.compareTo("DES3mCBCi64pPKCS5") == 0) return 0x25;
        if(s.compareTo("DES3mECBpPKCS5") == 0) return 0x26;
        if(s.compareTo("DES3mCBCMACi64pPKCS5") == 0) return 0x27;
        if(s.compareTo("DES3mECBpNONE") == 0) return 0x28;
        if(s.compareTo("DES3mCBCpNONE") == 0) return 0x29;
        if(s.compareTo("RC2mCBCpNONE") == 0) return 0x2a;
        if(s.compareTo("RC5mCBCpNONE") == 0) return 0x2b;
        if(s.compareTo("SHA1Hash") == 0) return 0x2c;
        if(s.compareTo("MD5Hash") == 0) return 0x2d;
        if(s.compareTo("MD2Hash") == 0) return 0x2e;
        if(s.compareTo("SkipjackmECBpNONE") == 0) return 0x2f;
        if(s.compareTo("SkipjackmECBpPKCS5") == 0) return 0x30;
        if(s.compareTo("SkipjackmCBCpNONE") == 0) return 0x31;
        if(s.compareTo("SkipjackmCBCi64pPKCS5") == 0) return 0x32;
        if(s.compareTo("SkipjackmCBCMACi64pPKCS5") == 0) return 0x33;
        if(s.compareTo("RIPEMD160Hash") == 0) return 0x34;
        if(s.compareTo("HMACMD2") == 0) return 0x35;
        if(s.compareTo("HMACMD5") == 0) return 0x36;
        if(s.compareTo("HMACSHA1") == 0) return 0x37;
        if(s.compareTo("HMACRIPEMD160") == 0) return 0x38;
        if(s.compareTo("RSAhASCIIHexSHA1pPKCS1") == 0) return 0x39;
        if(s.compareTo("RSAhMD5pPKCS1") == 0) return 0x3a;
        if(s.compareTo("RSAhSHA1pPKCS1") == 0) return 0x3b;
        if(s.compareTo("RSAhRIPEMD160pPKCS1") == 0) return 0x3c;
        if(s.compareTo("RSApPKCS1OAEP") == 0) return 0x3d;
        // -1 matches no constant, but the M_Mech_Cipher subclasses also treat -1 as "no tag" in
        // marshall(ctx, tag). A failed lookup passed straight there therefore skips the tag check
        // instead of raising MarshallTypeError.
        return -1;
    }

    /**
     * Instance field with package access; neither static method above reads or sets it.
     */
    int value;
}
