package com.solrator.toolkit.capi;

/** Search kinds of CertFindCertificateInStore (CERT_FIND_). */
public final class CertFindType extends CapiConstants {

    public static final CertFindType CERT_FIND_ANY = new CertFindType(0);
    public static final CertFindType CERT_FIND_SHA1_HASH = new CertFindType(0x10000);
    public static final CertFindType CERT_FIND_SUBJECT_NAME = new CertFindType(0x20007);
    public static final CertFindType CERT_FIND_ISSUER_NAME = new CertFindType(0x20004);
    /**
     * CertStore.findCertificateInStore uses this, with the encoded certificate as the value
     * searched for.
     */
    public static final CertFindType CERT_FIND_EXISTING = new CertFindType(0xD0000);
    public static final CertFindType CERT_FIND_SUBJECT_CERT = new CertFindType(0xB0000);

    /**
     * A constant added above must also be listed here, or fromValue returns a new object with that
     * value instead of the constant.
     */
    private static final CertFindType[] ALL = { CERT_FIND_ANY, CERT_FIND_SHA1_HASH, CERT_FIND_SUBJECT_NAME, CERT_FIND_ISSUER_NAME, CERT_FIND_EXISTING, CERT_FIND_SUBJECT_CERT };

    private CertFindType(int value) {
        super(value);
    }

    /** The constant of this value (a new one if it is not among the known ones). */
    public static CertFindType fromValue(int value) {
        for (int i = 0; i < ALL.length; i++)
            if (ALL[i].getValue() == value)
                return ALL[i];
        // An unknown value gets a new object on every call, so two calls with the same value give
        // two distinct instances.
        return new CertFindType(value);
    }
}
