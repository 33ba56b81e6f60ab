/*
 * Adds to the masked private key a way to export its stored form as one array: the 17-byte mask
 * seed followed by the masked key bytes.
 */
package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.security.fips.SecurityEngine;

import iaik.x509.X509Certificate;

import java.security.InvalidKeyException;

final class SplitPrivateKey extends BasePrivateKey implements EncodedPrivateKey {

    SplitPrivateKey(int keyType, byte[] encoded, boolean mayBeSigningKey,
                    boolean mayBeDecryptionKey, X509Certificate cert) throws InvalidKeyException {
        super(keyType, encoded, mayBeSigningKey, mayBeDecryptionKey, cert);
    }

    /*
    @return the mask seed followed by the masked key.
    */
    final byte[] joinKeyParts() {
        SecurityEngine.assertCryptoOperationsAllowed();
        // The seed comes first, so the output can be split after 17 bytes; for example, a 300-byte
        // masked key gives 317 bytes.
        byte[] joined = new byte[maskSeed.length + maskedKey.length];
        System.arraycopy(maskSeed, 0, joined, 0, maskSeed.length);
        System.arraycopy(maskedKey, 0, joined, maskSeed.length, maskedKey.length);
        return joined;
    }
}
