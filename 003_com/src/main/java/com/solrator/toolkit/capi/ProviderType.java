package com.solrator.toolkit.capi;

/** CSP provider types (PROV_). */
public final class ProviderType extends CapiConstants {

    public static final ProviderType PROV_RSA_FULL = new ProviderType(1);
    public static final ProviderType PROV_RSA_SIG = new ProviderType(2);
    public static final ProviderType PROV_DSS = new ProviderType(3);
    public static final ProviderType PROV_FORTEZZA = new ProviderType(4);
    public static final ProviderType PROV_MS_EXCHANGE = new ProviderType(5);
    public static final ProviderType PROV_SSL = new ProviderType(6);
    public static final ProviderType PROV_RSA_SCHANNEL = new ProviderType(12);
    public static final ProviderType PROV_DSS_DH = new ProviderType(13);
    public static final ProviderType PROV_DH_SCHANNEL = new ProviderType(18);
    /**
     * The values have gaps (7 to 11 and others are not defined here).
     */
    public static final ProviderType PROV_RSA_AES = new ProviderType(24);

    /**
     * A constant added above must also be listed here, or fromValue returns a new object with that
     * value.
     */
    private static final ProviderType[] ALL = { PROV_RSA_FULL, PROV_RSA_SIG, PROV_DSS, PROV_FORTEZZA, PROV_MS_EXCHANGE, PROV_SSL, PROV_RSA_SCHANNEL, PROV_DSS_DH, PROV_DH_SCHANNEL, PROV_RSA_AES };

    private ProviderType(int value) {
        super(value);
    }

    /** The constant of this value (a new one if it is not among the known ones). */
    public static ProviderType fromValue(int value) {
        for (int i = 0; i < ALL.length; i++)
            if (ALL[i].getValue() == value)
                return ALL[i];
        // For example, fromValue(7) matches nothing here and returns a new object, a different one
        // on each call.
        return new ProviderType(value);
    }
}
