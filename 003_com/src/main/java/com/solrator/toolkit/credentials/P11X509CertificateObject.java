package com.solrator.toolkit.credentials;

import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertInfoId;

/**
 * A certificate object (CKO_CERTIFICATE, X.509) of a Digital Identity on a token: subject, id and
 * DER value, the certificate definition of a user certificate and the identifier of its private
 * key.
 */
public class P11X509CertificateObject extends P11StorageObject {

    /**
     * The byte arrays are stored as given, not copied.
     */
    private final byte[] subject;
    private final byte[] id;
    private final byte[] value;
    private final EntrustCertInfoId certInfoId;
    /**
     * Matches P11PrivateKeyObject.getKeyIdentifier of its key; null when the certificate has no
     * private key here.
     */
    private final String privateKeyId;

    P11X509CertificateObject(boolean isPrivate, String label, byte[] subject, byte[] id, byte[] value,
            EntrustCertInfoId certInfoId, String privateKeyId) {
        // Unlike a private key object, the caller decides whether the certificate object is
        // private.
        super(isPrivate, label);
        this.subject = subject;
        this.id = id;
        this.value = value;
        this.certInfoId = certInfoId;
        this.privateKeyId = privateKeyId;
    }

    public byte[] getSubject() {
        return subject;
    }

    public byte[] getId() {
        return id;
    }

    /** The DER encoded certificate. */
    public byte[] getValue() {
        return value;
    }

    public EntrustCertInfoId getCertInfoId() {
        return certInfoId;
    }

    /** The key identifier of the private key of this certificate, or null. */
    public String getPrivateKeyId() {
        return privateKeyId;
    }
}
