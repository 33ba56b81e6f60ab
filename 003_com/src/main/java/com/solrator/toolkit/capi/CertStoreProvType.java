package com.solrator.toolkit.capi;

/** Store providers of CertOpenStore (CERT_STORE_PROV_). */
public final class CertStoreProvType extends CapiConstants {

    public static final CertStoreProvType CERT_STORE_PROV_MEMORY = new CertStoreProvType(2);
    public static final CertStoreProvType CERT_STORE_PROV_FILE = new CertStoreProvType(3);
    public static final CertStoreProvType CERT_STORE_PROV_REG = new CertStoreProvType(4);
    public static final CertStoreProvType CERT_STORE_PROV_PKCS7 = new CertStoreProvType(5);
    public static final CertStoreProvType CERT_STORE_PROV_SERIALIZED = new CertStoreProvType(6);
    public static final CertStoreProvType CERT_STORE_PROV_FILENAME = new CertStoreProvType(8);
    public static final CertStoreProvType CERT_STORE_PROV_SYSTEM = new CertStoreProvType(10);

    /**
     * The values have gaps (no 7 or 9); any constant added above must also be listed here.
     */
    private static final CertStoreProvType[] ALL = { CERT_STORE_PROV_MEMORY, CERT_STORE_PROV_FILE, CERT_STORE_PROV_REG, CERT_STORE_PROV_PKCS7, CERT_STORE_PROV_SERIALIZED, CERT_STORE_PROV_FILENAME, CERT_STORE_PROV_SYSTEM };

    private CertStoreProvType(int value) {
        super(value);
    }

    /** The constant of this value (a new one if it is not among the known ones). */
    public static CertStoreProvType fromValue(int value) {
        for (int i = 0; i < ALL.length; i++)
            if (ALL[i].getValue() == value)
                return ALL[i];
        // For example, fromValue(7) finds nothing here and returns a new object with value 7, a
        // different one on each call.
        return new CertStoreProvType(value);
    }
}
