/*
 * A BasePrivateKey with no behaviour of its own; its copy constructor shares the source key's
 * masked arrays rather than duplicating them.
 */
package com.solrator.toolkit.security.provider;

import iaik.x509.X509Certificate;

import java.security.InvalidKeyException;

final class StandardPrivateKey extends BasePrivateKey implements EncodedPrivateKey {

    StandardPrivateKey(int keyType, byte[] encoded, boolean mayBeSigningKey,
                       boolean mayBeDecryptionKey, X509Certificate cert) throws InvalidKeyException {
        super(keyType, encoded, mayBeSigningKey, mayBeDecryptionKey, cert);
    }

    StandardPrivateKey(BasePrivateKey bpk) {
        super(bpk);
    }

}
