package com.solrator.toolkit.xencrypt.algorithms;

import com.solrator.toolkit.xencrypt.exceptions.EncryptionAlgorithmException;
import com.solrator.toolkit.xencrypt.exceptions.XMLERuntimeException;

import iaik.ixsil.util.URI;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * The RSA key transport algorithms of XML encryption: RSA PKCS#1 v1.5 and RSA-OAEP with SHA-1
 * and MGF1.
 */
final class EncryptionAlgorithmImplRSA implements EncryptionAlgorithm {
    private String algorithmUri;
    private String transformation;
    private PublicKey publicKey;
    private PrivateKey privateKey;

    public URI getURI() {
        try {
            return new URI(algorithmUri);
        } catch (Exception e) {
            throw new XMLERuntimeException("XMLERuntime.03");
        }
    }

    public void setURI(URI uri) {
        algorithmUri = uri.toString();
        // Only a URI ending in "#rsa-1_5" selects PKCS#1 v1.5 padding; every other URI, such as
        // rsa-oaep-mgf1p, gets OAEP with SHA-1 and MGF1.
        transformation = algorithmUri.endsWith("#rsa-1_5")
            ? "RSA/ECB/PKCS1Padding" : "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
    }

    /** RSA key transport has no parameters. */
    public String getIVparameters() {
        return null;
    }

    /**
     * The transported key is passed to encrypt, not held here, so there are no key bytes to
     * return.
     */
    public byte[] getEncoded() {
        return null;
    }

    /**
     * RSA keeps no per-message state; each encrypt and decrypt builds its own Cipher.
     */
    public void initEncrypt() {
    }

    public void initDecrypt(byte[] key, byte[] iv) {
    }

    /** Encrypts a key with the public key set. */
    public byte[] encrypt(byte[] data) throws EncryptionAlgorithmException {
        try {
            // A new Cipher per call means no cipher state is shared between calls on this
            // instance.
            Cipher c = Cipher.getInstance(transformation);
            c.init(Cipher.ENCRYPT_MODE, publicKey);
            return c.doFinal(data);
        } catch (Exception e) {
            throw new EncryptionAlgorithmException("EncryptionAlgorithm.10", e);
        }
    }

    /** Decrypts a key with the private key set. */
    public byte[] decrypt(byte[] data) throws EncryptionAlgorithmException {
        try {
            Cipher c = Cipher.getInstance(transformation);
            c.init(Cipher.DECRYPT_MODE, privateKey);
            return c.doFinal(data);
        } catch (Exception e) {
            throw new EncryptionAlgorithmException("EncryptionAlgorithm.11", e);
        }
    }

    public void setPrivateKey(PrivateKey key) {
        privateKey = key;
    }

    public void setPublicKey(PublicKey key) {
        publicKey = key;
    }
}
