package com.solrator.toolkit.credentials;

import com.solrator.toolkit.capi.CryptKeyProvInfo;

import iaik.x509.X509Certificate;

import java.util.List;

/** A certificate of a CryptoAPI identity, where its key is, its chain up to the root, and whether it is archived. */
public class CapiCertificateAndKeyInfo {

    private final X509Certificate certificate;
    /**
     * Tells where the certificate's private key is kept.
     */
    private final CryptKeyProvInfo keyProvInfo;
    /**
     * Stored as given and returned by getChainToRoot without copying, so changes by either side
     * are shared.
     */
    private final List chainToRoot;
    private final boolean archived;

    public CapiCertificateAndKeyInfo(X509Certificate certificate, CryptKeyProvInfo keyProvInfo, List chainToRoot, boolean archived) {
        this.certificate = certificate;
        this.keyProvInfo = keyProvInfo;
        this.chainToRoot = chainToRoot;
        this.archived = archived;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public CryptKeyProvInfo getKeyProvInfo() {
        return keyProvInfo;
    }

    /** The certificates from this one up to the root. */
    public List getChainToRoot() {
        return chainToRoot;
    }

    /**
     * A plain flag set by the constructor.
     */
    public boolean isArchived() {
        return archived;
    }
}
