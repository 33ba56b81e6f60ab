package com.solrator.toolkit.pkcs11;

/** The CK_MECHANISM_INFO of a mechanism; the native side fills the fields. */
public class MechanismInfo {

    long minKeySize;
    long maxKeySize;
    long flags;

    public long getMinKeySize() {
        return minKeySize;
    }

    public long getMaxKeySize() {
        return maxKeySize;
    }

    /** Whether a CKF_ flag is set (65536 = CKF_GENERATE_KEY_PAIR). */
    public boolean isFlagSet(long flag) {
        // True only when every bit of the argument is set; 0 always gives true.
        return (flags & flag) == flag;
    }
}
