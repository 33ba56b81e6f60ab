package com.solrator.toolkit.capi;

/** Hash algorithms of CryptCreateHash (CALG_). */
public final class HashAlgorithms extends CapiConstants {

    public static final HashAlgorithms CALG_MD5 = new HashAlgorithms(0x8003);
    public static final HashAlgorithms CALG_SHA1 = new HashAlgorithms(0x8004);
    /**
     * This is the 36-byte MD5 and SHA-1 concatenation (16 + 20 bytes).
     */
    public static final HashAlgorithms CALG_SSL3_SHAMD5 = new HashAlgorithms(0x8008);
    public static final HashAlgorithms CALG_SHA_256 = new HashAlgorithms(0x800c);
    public static final HashAlgorithms CALG_SHA_384 = new HashAlgorithms(0x800d);
    public static final HashAlgorithms CALG_SHA_512 = new HashAlgorithms(0x800e);

    /**
     * A constant added above must also be listed here, or fromValue returns a new object instead
     * of it.
     */
    private static final HashAlgorithms[] ALL = { CALG_MD5, CALG_SHA1, CALG_SSL3_SHAMD5, CALG_SHA_256, CALG_SHA_384, CALG_SHA_512 };

    private HashAlgorithms(int value) {
        super(value);
    }

    /** The constant of this value (a new one if it is not among the known ones). */
    public static HashAlgorithms fromValue(int value) {
        for (int i = 0; i < ALL.length; i++)
            if (ALL[i].getValue() == value)
                return ALL[i];
        return new HashAlgorithms(value);
    }
}
