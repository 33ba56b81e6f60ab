package com.solrator.toolkit.credentials;

import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertInfoId;
import com.solrator.toolkit.asn1.crmf.EncryptedValue;

import iaik.x509.X509Certificate;

import java.security.PrivateKey;

/**
 * Holds the private key, encrypted key, certificate and encrypted backup tied to a primary and an
 * optional secondary certificate info ID.
 */
class KeyMaterial
{
    private EntrustCertInfoId primaryInfoId;
    private EntrustCertInfoId secondaryInfoId;
    private PrivateKey privateKey;
    private EncryptedValue encryptedKey;
    private X509Certificate certificate;
    private EncryptedValue encryptedBackup;

    /**
     * Only the info IDs are set here; every other field stays null until its setter is called.
     */
    KeyMaterial(EntrustCertInfoId primaryInfoId, EntrustCertInfoId secondaryInfoId)
    {
        this.primaryInfoId = primaryInfoId;
        this.secondaryInfoId = secondaryInfoId;
    }

    /**
     * Retrieve primary key info ID.
     */
    EntrustCertInfoId getPrimaryInfoId()
    {
        return this.primaryInfoId;
    }

    /**
     * Retrieve secondary key info ID, can be null.
     */
    EntrustCertInfoId getSecondaryInfoId()
    {
        return this.secondaryInfoId;
    }

    /**
     * Retrieve the private key, can be null.
     */
    PrivateKey getPrivateKey()
    {
        return this.privateKey;
    }

    /**
     * The reference is stored without copying, so changes by the caller show through.
     */
    void setPrivateKey(PrivateKey privateKey)
    {
        this.privateKey = privateKey;
    }

    /**
     * Retrieve the CRMF Encrypted key, can be null.
     */
    EncryptedValue getEncryptedKey()
    {
        return this.encryptedKey;
    }

    void setEncryptedKey(EncryptedValue encryptedKey)
    {
        this.encryptedKey = encryptedKey;
    }

    /**
     * Retrieve the certificate, can be null.
     */
    X509Certificate getCertificate()
    {
        return this.certificate;
    }

    void setCertificate(X509Certificate certificate)
    {
        this.certificate = certificate;
    }

    /**
     * Retrieve the CRMF Encrypted key backup, can be null.
     */
    EncryptedValue getEncryptedBackup()
    {
        return this.encryptedBackup;
    }

    void setEncryptedBackup(EncryptedValue encryptedBackup)
    {
        this.encryptedBackup = encryptedBackup;
    }

}
