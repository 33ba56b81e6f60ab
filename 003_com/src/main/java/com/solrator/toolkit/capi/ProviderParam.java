package com.solrator.toolkit.capi;

/** Parameters of CryptGetProvParam / CryptSetProvParam (PP_). */
public final class ProviderParam extends CapiConstants {

    public static final ProviderParam PP_ENUMALGS = new ProviderParam(1);
    public static final ProviderParam PP_ENUMCONTAINERS = new ProviderParam(2);
    /**
     * The value read for this parameter is a CRYPT_IMPL_ value (CryptImplType).
     */
    public static final ProviderParam PP_IMPTYPE = new ProviderParam(3);
    public static final ProviderParam PP_NAME = new ProviderParam(4);
    public static final ProviderParam PP_VERSION = new ProviderParam(5);
    public static final ProviderParam PP_CONTAINER = new ProviderParam(6);
    /**
     * Each value read for this parameter is a PROV_ENUMALGS_EX, which ProviderAlgorithmInfo
     * parses.
     */
    public static final ProviderParam PP_ENUMALGS_EX = new ProviderParam(22);
    public static final ProviderParam PP_USE_HARDWARE_RNG = new ProviderParam(38);

    /**
     * A constant added above must also be listed here, or fromValue will not return it.
     */
    private static final ProviderParam[] ALL = { PP_ENUMALGS, PP_ENUMCONTAINERS, PP_IMPTYPE, PP_NAME, PP_VERSION, PP_CONTAINER, PP_ENUMALGS_EX, PP_USE_HARDWARE_RNG };

    private ProviderParam(int value) {
        super(value);
    }

    /** The constant of this value (a new one if it is not among the known ones). */
    public static ProviderParam fromValue(int value) {
        for (int i = 0; i < ALL.length; i++)
            if (ALL[i].getValue() == value)
                return ALL[i];
        // Unknown values such as 7 get a new object on every call.
        return new ProviderParam(value);
    }
}
