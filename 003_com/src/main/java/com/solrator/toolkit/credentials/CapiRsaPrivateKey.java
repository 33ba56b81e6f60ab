package com.solrator.toolkit.credentials;

import com.solrator.toolkit.capi.CryptKey;

/** An RSA private key kept in a CryptoAPI key container (signed and decrypted with by RsaCapi). */
public final class CapiRsaPrivateKey extends CapiPrivateKey {

    /**
     * Package-private; keys are made through CapiPrivateKey.getInstance.
     */
    CapiRsaPrivateKey(CryptKey cryptKey) {
        super(cryptKey);
    }

    public String getAlgorithm() {
        return "RSA";
    }
}
