package com.solrator.toolkit.capi;

/** Properties of a certificate context (CERT_..._PROP_ID). */
public final class CertPropertyId extends CapiConstants {

    public static final CertPropertyId CERT_KEY_PROV_HANDLE_PROP_ID = new CertPropertyId(1);
    /**
     * CertContext.getCertificateProperty returns this property as a CryptKeyProvInfo filled in
     * place, not as bytes.
     */
    public static final CertPropertyId CERT_KEY_PROV_INFO_PROP_ID = new CertPropertyId(2);
    public static final CertPropertyId CERT_SHA1_HASH_PROP_ID = new CertPropertyId(3);
    public static final CertPropertyId CERT_MD5_HASH_PROP_ID = new CertPropertyId(4);
    public static final CertPropertyId CERT_KEY_CONTEXT_PROP_ID = new CertPropertyId(5);
    public static final CertPropertyId CERT_FRIENDLY_NAME_PROP_ID = new CertPropertyId(11);
    public static final CertPropertyId CERT_ARCHIVED_PROP_ID = new CertPropertyId(19);

    /**
     * Any constant added above must be listed here too, or fromValue will not return it.
     */
    private static final CertPropertyId[] ALL = { CERT_KEY_PROV_HANDLE_PROP_ID, CERT_KEY_PROV_INFO_PROP_ID, CERT_SHA1_HASH_PROP_ID, CERT_MD5_HASH_PROP_ID, CERT_KEY_CONTEXT_PROP_ID, CERT_FRIENDLY_NAME_PROP_ID, CERT_ARCHIVED_PROP_ID };

    private CertPropertyId(int value) {
        super(value);
    }

    /** The constant of this value (a new one if it is not among the known ones). */
    public static CertPropertyId fromValue(int value) {
        for (int i = 0; i < ALL.length; i++)
            if (ALL[i].getValue() == value)
                return ALL[i];
        // An unknown value, for example 7, matches nothing here and gives a new object on every
        // call.
        return new CertPropertyId(value);
    }
}
