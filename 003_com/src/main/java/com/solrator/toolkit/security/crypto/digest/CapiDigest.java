package com.solrator.toolkit.security.crypto.digest;

import com.solrator.toolkit.capi.CryptHash;
import com.solrator.toolkit.capi.CryptKey;
import com.solrator.toolkit.capi.HashAlgorithms;
import com.solrator.toolkit.exceptions.CapiException;

/** A digest computed inside the CryptoAPI, by the provider of a CAPI key, so that the key can sign it. */
public final class CapiDigest {

    private final CryptHash hash;

    public CapiDigest(CryptKey key, HashAlgorithms algorithm) throws CapiException {
        // The hash is made by the key's own provider, so that the same key can later sign it.
        hash = CryptHash.create(key.getProvider(), algorithm);
        // The key spec is set only when the key has one; otherwise the hash is left as created.
        if (key.getKeySpec() != null)
            hash.setKeySpec(key.getKeySpec());
    }

    public void update(byte[] data, int offset, int length) throws CapiException {
        hash.hashData(data, offset, length);
    }

    /** The hash object, to be signed by the key's container. */
    public CryptHash getHash() {
        return hash;
    }

    /** The digest value. */
    public byte[] digest() throws CapiException {
        return hash.getHashValue();
    }
}
