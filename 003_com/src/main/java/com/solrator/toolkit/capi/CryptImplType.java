package com.solrator.toolkit.capi;

/** Implementations of a CSP (CRYPT_IMPL_). */
public final class CryptImplType extends CapiConstants {

    public static final CryptImplType CRYPT_IMPL_HARDWARE = new CryptImplType(1);
    public static final CryptImplType CRYPT_IMPL_SOFTWARE = new CryptImplType(2);
    public static final CryptImplType CRYPT_IMPL_MIXED = new CryptImplType(3);
    public static final CryptImplType CRYPT_IMPL_UNKNOWN = new CryptImplType(4);
    /**
     * This value is a bit, not a sequence number, so combined values are possible.
     */
    public static final CryptImplType CRYPT_IMPL_REMOVABLE = new CryptImplType(8);

    private static final CryptImplType[] ALL = { CRYPT_IMPL_HARDWARE, CRYPT_IMPL_SOFTWARE, CRYPT_IMPL_MIXED, CRYPT_IMPL_UNKNOWN, CRYPT_IMPL_REMOVABLE };

    private CryptImplType(int value) {
        super(value);
    }

    /** The constant of this value (a new one if it is not among the known ones). */
    public static CryptImplType fromValue(int value) {
        for (int i = 0; i < ALL.length; i++)
            if (ALL[i].getValue() == value)
                return ALL[i];
        // For example, fromValue(9), hardware with the removable bit, matches none of the
        // constants and gives a new object.
        return new CryptImplType(value);
    }
}
