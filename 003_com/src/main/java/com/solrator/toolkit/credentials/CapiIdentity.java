package com.solrator.toolkit.credentials;

import java.util.List;

/** A Digital Identity kept in the CryptoAPI: its certificates with their keys (CapiCertificateAndKeyInfo). */
public class CapiIdentity {

    /**
     * The list of CapiCertificateAndKeyInfo is stored as given and returned without copying.
     */
    private final List certificatesAndKeys;

    public CapiIdentity(List certificatesAndKeys) {
        this.certificatesAndKeys = certificatesAndKeys;
    }

    public List getCertificatesAndKeys() {
        return certificatesAndKeys;
    }
}
