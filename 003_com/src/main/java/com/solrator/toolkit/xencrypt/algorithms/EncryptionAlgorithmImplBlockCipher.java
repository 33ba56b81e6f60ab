package com.solrator.toolkit.xencrypt.algorithms;

import com.solrator.toolkit.xencrypt.exceptions.EncryptionAlgorithmException;
import com.solrator.toolkit.xencrypt.exceptions.XMLERuntimeException;

import iaik.ixsil.util.URI;
import iaik.utils.Util;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The block ciphers of XML encryption in CBC mode with ISO 10126 padding: AES-128, AES-192,
 * AES-256 and triple DES.
 */
final class EncryptionAlgorithmImplBlockCipher implements EncryptionAlgorithm {
    private String algorithmUri;
    private String keyAlgorithm;
    private int keySize;
    private int ivSize;
    private SecretKey secretKey;
    private byte[] iv;
    private Cipher cipher;

    public URI getURI() {
        try {
            return new URI(algorithmUri);
        } catch (Exception e) {
            throw new XMLERuntimeException("XMLERuntime.03");
        }
    }

    public void setURI(URI uri) {
        algorithmUri = uri.toString();
        if (algorithmUri.endsWith("#tripledes-cbc")) {
            keyAlgorithm = "DESede";
            // 168 bits is the effective size of a three-key triple DES key; the IV is one 8-byte
            // DES block.
            keySize = 168;
            ivSize = 8;
        } else {
            keyAlgorithm = "AES";
            // The key size is the digits between "#aes" and "-cbc": "#aes192-cbc" gives 192. AES
            // IVs are one 16-byte block.
            keySize = Integer.parseInt(algorithmUri.substring(algorithmUri.indexOf("#aes") + 4,
                                                              algorithmUri.indexOf("-cbc")));
            ivSize = 16;
        }
    }

    public String getIVparameters() {
        // Null until initEncrypt or initDecrypt has set an IV.
        return iv == null ? null : Util.toASCIIString(Util.Base64Encode(iv));
    }

    public byte[] getEncoded() {
        return secretKey == null ? null : secretKey.getEncoded();
    }

    public void initEncrypt() throws EncryptionAlgorithmException {
        try {
            // The data key is made once and kept, so repeated encryptions share one key while each
            // gets a new random IV.
            if (secretKey == null) {
                KeyGenerator kg = KeyGenerator.getInstance(keyAlgorithm);
                kg.init(keySize);
                secretKey = kg.generateKey();
            }
            iv = new byte[ivSize];
            new SecureRandom().nextBytes(iv);
            cipher = Cipher.getInstance(keyAlgorithm + "/CBC/ISO10126Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
        } catch (Exception e) {
            throw new EncryptionAlgorithmException("EncryptionAlgorithm.03", e);
        }
    }

    public void initDecrypt(byte[] key, byte[] iv) throws EncryptionAlgorithmException {
        try {
            // Replaces any generated key, so a later initEncrypt reuses this key.
            secretKey = new SecretKeySpec(key, keyAlgorithm);
            this.iv = iv;
            cipher = Cipher.getInstance(keyAlgorithm + "/CBC/ISO10126Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        } catch (Exception e) {
            throw new EncryptionAlgorithmException("EncryptionAlgorithm.03", e);
        }
    }

    public byte[] encrypt(byte[] data) throws EncryptionAlgorithmException {
        try {
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new EncryptionAlgorithmException("EncryptionAlgorithm.10", e);
        }
    }

    public byte[] decrypt(byte[] data) throws EncryptionAlgorithmException {
        try {
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new EncryptionAlgorithmException("EncryptionAlgorithm.11", e);
        }
    }

    /**
     * Block ciphers take no asymmetric key, so both setters do nothing.
     */
    public void setPrivateKey(PrivateKey key) {
    }

    public void setPublicKey(PublicKey key) {
    }
}
