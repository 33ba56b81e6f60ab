/*
 * Holds an X.509 certificate together with a private key, both set only by the constructor and
 * read back through package-private getters.
 */
package com.solrator.toolkit;

import iaik.x509.X509Certificate;

import java.security.PrivateKey;

class KeyCertPair {

    private X509Certificate certificate = null;
    private PrivateKey privateKey = null;

    /**
     * Either argument may be null; each is stored as given, with no check that the key matches the
     * certificate.
     */
    KeyCertPair(X509Certificate certificate, PrivateKey privateKey) {
        this.certificate = certificate;
        this.privateKey = privateKey;
    }

    X509Certificate getCertificate() {
        return certificate;
    }

    PrivateKey getPrivateKey() {
        return privateKey;
    }
}
