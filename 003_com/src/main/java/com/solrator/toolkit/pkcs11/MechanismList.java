package com.solrator.toolkit.pkcs11;

/** The mechanisms a token supports (CKM_ values); the native side fills them. */
public class MechanismList {

    /**
     * TYPES and NAMES are parallel arrays; add a mechanism to both at the same index.
     */
    private static final long[] TYPES = { 0x0L, 0x1L, 0x3L, 0x5L, 0x6L, 0x10L, 0x11L, 0x12L, 0x20L, 0x21L, 0x22L,
        0x131L, 0x132L, 0x133L, 0x1040L, 0x1041L, 0x1080L, 0x1081L, 0x1082L };
    private static final String[] NAMES = { "CKM_RSA_PKCS_KEY_PAIR_GEN", "CKM_RSA_PKCS", "CKM_RSA_X_509",
        "CKM_MD5_RSA_PKCS", "CKM_SHA1_RSA_PKCS", "CKM_DSA_KEY_PAIR_GEN", "CKM_DSA", "CKM_DSA_SHA1",
        "CKM_DH_PKCS_KEY_PAIR_GEN", "CKM_DH_PKCS_DERIVE", "CKM_X9_42_DH_KEY_PAIR_GEN", "CKM_DES3_KEY_GEN",
        "CKM_DES3_ECB", "CKM_DES3_CBC", "CKM_EC_KEY_PAIR_GEN", "CKM_ECDSA", "CKM_AES_KEY_GEN", "CKM_AES_ECB",
        "CKM_AES_CBC" };

    /**
     * Empty, never null, until the native side fills it.
     */
    long[] mechanisms = new long[0];

    public long[] getMechanisms() {
        return mechanisms;
    }

    /** The CKM_ name of a mechanism type, or its value in hex. */
    public static String getMechanismName(long type) {
        for (int i = 0; i < TYPES.length; i++)
            if (TYPES[i] == type)
                return NAMES[i];
        // Example: 0x131 gives "CKM_DES3_KEY_GEN"; an unlisted 0x1090 gives "0x1090".
        return "0x" + Long.toHexString(type);
    }
}
