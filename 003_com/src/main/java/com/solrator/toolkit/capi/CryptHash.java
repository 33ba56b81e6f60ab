package com.solrator.toolkit.capi;

import com.solrator.toolkit.exceptions.CapiException;

/** A hash object (HCRYPTHASH) of a provider context, with its algorithm and size. */
public class CryptHash {

    private final long handle;
    private final CryptProvider provider;
    private final HashAlgorithms algorithm;
    private final int hashSize;
    /**
     * getSignedHash signs with this pair, AT_SIGNATURE unless setKeySpec is called first.
     */
    private KeySpec keySpec = KeySpec.AT_SIGNATURE;

    public CryptHash(long handle, CryptProvider provider, HashAlgorithms algorithm, int hashSize) {
        this.handle = handle;
        this.provider = provider;
        this.algorithm = algorithm;
        this.hashSize = hashSize;
    }

    public long getHandle() {
        return handle;
    }

    public CryptProvider getProvider() {
        return provider;
    }

    public HashAlgorithms getAlgorithm() {
        return algorithm;
    }

    public int getHashSize() {
        return hashSize;
    }

    /** Creates a hash object of the provider (CryptCreateHash). */
    public static CryptHash create(CryptProvider provider, HashAlgorithms algorithm) throws CapiException {
        // The handle and hash size come from the native call, not from this class.
        return JniCapi.createHash(provider, algorithm, null);
    }

    /** The key pair of the container the hash is signed with. */
    public void setKeySpec(KeySpec keySpec) {
        // Takes effect only for getSignedHash calls made after it.
        this.keySpec = keySpec;
    }

    /** CryptHashData. */
    public void hashData(byte[] data, int offset, int length) throws CapiException {
        // Only data[offset .. offset+length) is hashed; data from several calls is hashed as one
        // stream.
        JniCapi.hashData(this, data, offset, length, 0);
    }

    /** The hash value (HP_HASHVAL). */
    public byte[] getHashValue() throws CapiException {
        return JniCapi.getHashValue(this);
    }

    /** CryptSignHash with the container's key pair. */
    public byte[] getSignedHash() throws CapiException {
        // The hash is signed with the key pair chosen by keySpec in the provider's container.
        return JniCapi.signHash(this, keySpec, 0);
    }

    /** CryptDestroyHash. */
    public void close() throws CapiException {
        // The handle is final and is not cleared here, unlike the close methods of the other
        // wrappers.
        JniCapi.destroyHash(this);
    }
}
