package com.solrator.toolkit.capi;

/** How CertAddCertificateContextToStore treats an existing certificate (CERT_STORE_ADD_). */
public final class CertStoreAddDisposition extends CapiConstants {

    public static final CertStoreAddDisposition CERT_STORE_ADD_NEW = new CertStoreAddDisposition(1);
    public static final CertStoreAddDisposition CERT_STORE_ADD_USE_EXISTING = new CertStoreAddDisposition(2);
    public static final CertStoreAddDisposition CERT_STORE_ADD_REPLACE_EXISTING = new CertStoreAddDisposition(3);
    public static final CertStoreAddDisposition CERT_STORE_ADD_ALWAYS = new CertStoreAddDisposition(4);

    /**
     * A constant added above must be listed here too, or fromValue will not return it.
     */
    private static final CertStoreAddDisposition[] ALL = { CERT_STORE_ADD_NEW, CERT_STORE_ADD_USE_EXISTING, CERT_STORE_ADD_REPLACE_EXISTING, CERT_STORE_ADD_ALWAYS };

    private CertStoreAddDisposition(int value) {
        super(value);
    }

    /** The constant of this value (a new one if it is not among the known ones). */
    public static CertStoreAddDisposition fromValue(int value) {
        for (int i = 0; i < ALL.length; i++)
            if (ALL[i].getValue() == value)
                return ALL[i];
        // An unknown value matches nothing here and gives a new object on each call, so instances
        // with the same value can differ.
        return new CertStoreAddDisposition(value);
    }
}
