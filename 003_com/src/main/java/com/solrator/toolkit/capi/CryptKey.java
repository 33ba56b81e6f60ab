package com.solrator.toolkit.capi;

import com.solrator.toolkit.exceptions.CapiException;

/** A key (HCRYPTKEY) of a provider context. */
public class CryptKey {

    private long handle;
    /**
     * provider and keySpec are set only by getInstance; keys from importKey or the constructor
     * keep them null.
     */
    private CryptProvider provider;
    private KeySpec keySpec;

    public CryptKey(long handle) {
        this.handle = handle;
    }

    /** CryptGetUserKey: the key pair of the given kind in the provider's container. */
    public static CryptKey getInstance(CryptProvider provider, KeySpec keySpec) throws CapiException {
        CryptKey key = JniCapi.getUserKey(provider, keySpec);
        // Set only after the native call succeeds, so a CapiException leaves no half-filled key.
        key.provider = provider;
        key.keySpec = keySpec;
        return key;
    }

    /** The provider context the key was taken from (getInstance), or null. */
    public CryptProvider getProvider() {
        return provider;
    }

    /** The key pair of the container (getInstance), or null. */
    public KeySpec getKeySpec() {
        return keySpec;
    }

    /** CryptImportKey of a key blob, optionally decrypted with pubKey. */
    public static CryptKey importKey(CryptProvider provider, byte[] keyBlob, CryptKey pubKey, int flags) throws CapiException {
        return JniCapi.importKey(provider, keyBlob, pubKey, flags);
    }

    public long getHandle() {
        return handle;
    }

    /** CryptEncrypt of data (with a private RSA key this signs the block). */
    public byte[] encrypt(boolean isFinal, byte[] data, int offset, int length) throws CapiException {
        // Only data[offset .. offset+length) is used; isFinal must be true for the last block,
        // where CryptEncrypt applies padding.
        return JniCapi.encrypt(this, null, isFinal, 0, data, offset, length);
    }

    /** CryptDecrypt of data. */
    public byte[] decrypt(boolean isFinal, byte[] data, int offset, int length) throws CapiException {
        // As with encrypt, isFinal marks the last block, where CryptDecrypt removes the padding.
        return JniCapi.decrypt(this, null, isFinal, 0, data, offset, length);
    }

    /** CryptDestroyKey. */
    public void close() {
        if (handle != 0) {
            try {
                JniCapi.destroyKey(this);
            } catch (CapiException e) {
                // a handle that cannot be released is dropped all the same
            }
            // The handle is cleared even when destroying fails, so a second close does nothing.
            handle = 0;
        }
    }
}
