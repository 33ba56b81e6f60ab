package com.solrator.toolkit.credentials;

import com.solrator.toolkit.capi.CryptKey;

import java.security.PrivateKey;

/** A private key kept in a CryptoAPI key container; its operations run there. */
public abstract class CapiPrivateKey implements PrivateKey {

    private final CryptKey cryptKey;

    CapiPrivateKey(CryptKey cryptKey) {
        this.cryptKey = cryptKey;
    }

    /** The key of the container (an RSA key: CapiRsaPrivateKey). */
    public static CapiPrivateKey getInstance(CryptKey cryptKey) {
        // Every key is wrapped as RSA, whatever algorithm the container key uses.
        return new CapiRsaPrivateKey(cryptKey);
    }

    public CryptKey getCryptKey() {
        return cryptKey;
    }

    /** Key material never leaves the container. */
    public String getFormat() {
        return null;
    }

    public byte[] getEncoded() {
        // Always null, because the key material is not available outside the container.
        return null;
    }
}
