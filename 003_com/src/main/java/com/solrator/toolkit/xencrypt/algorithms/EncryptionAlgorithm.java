package com.solrator.toolkit.xencrypt.algorithms;

import com.solrator.toolkit.xencrypt.exceptions.EncryptionAlgorithmException;

import iaik.ixsil.util.URI;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * An algorithm of XML encryption, named by its URI: a block cipher that encrypts the data, or a
 * key transport or key wrap algorithm that encrypts the data key. Instances come from
 * {@link EncryptionAlgorithmFactory}.
 */
public interface EncryptionAlgorithm {

    /** Returns the algorithm URI. */
    URI getURI();

    /** Sets the algorithm URI; the factory calls it once. */
    void setURI(URI uri);

    /** Returns the Base64 encoded IV of the last initEncrypt, or null if the algorithm has none. */
    String getIVparameters();

    /** Returns the raw bytes of the data key, or null if the algorithm has none. */
    byte[] getEncoded();

    /** Prepares an encryption: a block cipher makes its data key on the first call and a new IV on each. */
    void initEncrypt() throws EncryptionAlgorithmException;

    /** Prepares a decryption with the given raw key and IV (block ciphers; others ignore them). */
    void initDecrypt(byte[] key, byte[] iv) throws EncryptionAlgorithmException;

    /**
     * A block cipher uses the key and IV of the last initEncrypt; key transport uses the public
     * key that was set.
     */
    byte[] encrypt(byte[] data) throws EncryptionAlgorithmException;

    /**
     * A block cipher uses the key and IV of the last initDecrypt; key transport uses the private
     * key that was set.
     */
    byte[] decrypt(byte[] data) throws EncryptionAlgorithmException;

    /** Sets the key that decrypts a transported key (key transport only). */
    void setPrivateKey(PrivateKey key) throws EncryptionAlgorithmException;

    /** Sets the key that encrypts a transported key (key transport only). */
    void setPublicKey(PublicKey key) throws EncryptionAlgorithmException;
}
