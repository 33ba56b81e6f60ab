package com.solrator.toolkit.credentials;

import com.solrator.toolkit.asn1.crmf.EncryptedValue;

import java.math.BigInteger;

/**
 * A private key object (CKO_PRIVATE_KEY) of a Digital Identity on a token: its label ("Signing
 * Key", "Private Keys", "Keys"), id, attributes (CKA_MODIFIABLE, CKA_DECRYPT, CKA_SIGN,
 * CKA_EXTRACTABLE), certificate definition, and the key as the CA sent it, encrypted for the key
 * exchange key of the card management system (null for a key made on the card), with the key
 * identifier and the certificate object of the key.
 */
public class P11PrivateKeyObject extends P11StorageObject {

    /**
     * Stored as given, not copied, so the array is shared with the caller.
     */
    private final byte[] id;
    /**
     * Boxed: each attribute may be null, so callers must check before unboxing.
     */
    private final Boolean modifiable;
    private final Boolean decrypt;
    private final Boolean sign;
    private final Boolean extractable;
    private final BigInteger certDefnId;
    private final EncryptedValue encryptedKey;
    private final String keyIdentifier;
    /**
     * Not final: it stays null until setCertificateObject links the certificate object.
     */
    private P11X509CertificateObject certificateObject;

    P11PrivateKeyObject(String label, byte[] id, Boolean modifiable, Boolean decrypt, Boolean sign,
            Boolean extractable, BigInteger certDefnId, EncryptedValue encryptedKey, String keyIdentifier) {
        // Private key objects are always private; only the certificate and data objects choose.
        super(true, label);
        this.id = id;
        this.modifiable = modifiable;
        this.decrypt = decrypt;
        this.sign = sign;
        this.extractable = extractable;
        this.certDefnId = certDefnId;
        this.encryptedKey = encryptedKey;
        this.keyIdentifier = keyIdentifier;
    }

    public byte[] getId() {
        return id;
    }

    public Boolean getModifiable() {
        return modifiable;
    }

    public Boolean getDecrypt() {
        return decrypt;
    }

    public Boolean getSign() {
        return sign;
    }

    public Boolean getExtractable() {
        return extractable;
    }

    public BigInteger getCertDefnId() {
        return certDefnId;
    }

    /** The key encrypted by the CA, or null if the key was made on the card. */
    public EncryptedValue getEncryptedKey() {
        return encryptedKey;
    }

    public String getKeyIdentifier() {
        return keyIdentifier;
    }

    public P11X509CertificateObject getCertificateObject() {
        return certificateObject;
    }

    /**
     * Package-private: links the two objects once both exist.
     */
    void setCertificateObject(P11X509CertificateObject certificateObject) {
        this.certificateObject = certificateObject;
    }
}
