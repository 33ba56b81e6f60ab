package com.solrator.toolkit.xencrypt.algorithms;

import com.solrator.toolkit.xencrypt.exceptions.EncryptionAlgorithmException;

import javax.crypto.SecretKey;

/**
 * A symmetric key wrap algorithm: the data key is encrypted with a shared key encryption key.
 */
public interface KeyWrapAlgorithm extends EncryptionAlgorithm {

    /** Sets the key encryption key. */
    void setSecretKey(SecretKey key) throws EncryptionAlgorithmException;
}
