package com.solrator.toolkit.pkcs11;

/** The CK_TOKEN_INFO of a token; the native side fills the fields. */
public class TokenInfo {

    String label;
    String manufacturerID;
    String model;
    String serialNumber;
    long flags;

    public String getLabel() {
        return label;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /** Whether a CKF_ flag is set (256 = CKF_PROTECTED_AUTHENTICATION_PATH). */
    public boolean isFlagSet(long flag) {
        // With several bits in flag, true only when all of them are set; a flag of 0 is always
        // true.
        return (flags & flag) == flag;
    }
}
