package com.solrator.toolkit.credentials;

import com.solrator.toolkit.capi.CryptKeyProvInfo;

import java.security.PrivateKey;

/**
 * Stands for the key of a qualified certificate without acquiring it, so that the user is not
 * asked for the container password: it records where the key is and cannot be used.
 */
final class CapiDummyPrivateKey implements PrivateKey {

    private final CryptKeyProvInfo keyProvInfo;

    CapiDummyPrivateKey(CryptKeyProvInfo keyProvInfo) {
        this.keyProvInfo = keyProvInfo;
    }

    CryptKeyProvInfo getKeyProvInfo() {
        return keyProvInfo;
    }

    public String getAlgorithm() {
        // Always "RSA", whatever key the container actually holds.
        return "RSA";
    }

    public String getFormat() {
        return null;
    }

    public byte[] getEncoded() {
        // No key material exists here, so code that needs the encoded key gets null.
        return null;
    }
}
