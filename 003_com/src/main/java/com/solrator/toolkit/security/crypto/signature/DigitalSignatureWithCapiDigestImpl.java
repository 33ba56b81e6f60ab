package com.solrator.toolkit.security.crypto.signature;

import com.solrator.toolkit.capi.HashAlgorithms;
import com.solrator.toolkit.credentials.CapiPrivateKey;
import com.solrator.toolkit.exceptions.CapiException;
import com.solrator.toolkit.security.crypto.digest.CapiDigest;
import com.solrator.toolkit.security.crypto.rsa.DigestAlgorithmInfo;
import com.solrator.toolkit.security.fips.SecurityEngine;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

/**
 * The base of the signature engines for keys kept in the CryptoAPI: the data is hashed by the
 * key's provider and the key's container signs the hash. These engines only sign.
 */
public abstract class DigitalSignatureWithCapiDigestImpl extends SignatureSpi {

    /**
     * Fixed for the engine; it selects the CryptoAPI hash algorithm.
     */
    private final DigestAlgorithmInfo digestInfo;
    private CapiDigest capiDigest;
    private CapiPrivateKey signKey;

    protected DigitalSignatureWithCapiDigestImpl(DigestAlgorithmInfo digestInfo) {
        this.digestInfo = digestInfo;
    }

    /** The CAPI key this engine signs with, or an InvalidKeyException for another key. */
    protected abstract CapiPrivateKey engineCheckKeyType(PrivateKey key) throws InvalidKeyException;

    /** The signature over the hash the CAPI digest holds. */
    protected abstract byte[] engineSignUsingCapiDigest(CapiDigest capiDigest) throws CapiException;

    /** The digest value. */
    protected byte[] engineDigestUsingCapiDigest(CapiDigest capiDigest) throws CapiException {
        return capiDigest.digest();
    }

    private HashAlgorithms hashAlgorithm() {
        if (digestInfo == DigestAlgorithmInfo.MD5)
            return HashAlgorithms.CALG_MD5;
        if (digestInfo == DigestAlgorithmInfo.SSL3_SHAMD5)
            return HashAlgorithms.CALG_SSL3_SHAMD5;
        if (digestInfo == DigestAlgorithmInfo.SHA256)
            return HashAlgorithms.CALG_SHA_256;
        // Any other digest falls back to SHA-1.
        return HashAlgorithms.CALG_SHA1;
    }

    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        SecurityEngine.assertCryptoOperationsAllowed();
        CapiPrivateKey key = engineCheckKeyType(privateKey);
        // Both fields change only when the hash object could be made, so a failed init leaves them
        // as they were.
        try {
            capiDigest = new CapiDigest(key.getCryptKey(), hashAlgorithm());
            signKey = key;
        } catch (CapiException e) {
            throw new InvalidKeyException("The CryptoAPI cannot hash with this key: " + e.getMessage());
        }
    }

    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        // This engine never verifies; callers need a separate engine that checks with the public
        // key.
        throw new InvalidKeyException("Signatures of CryptoAPI keys are verified with the public key by another engine");
    }

    protected void engineUpdate(byte b) throws SignatureException {
        // A single byte goes through the array form, so there is one path to the CryptoAPI.
        engineUpdate(new byte[] { b }, 0, 1);
    }

    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        if (capiDigest == null)
            throw new SignatureException("Not initialized for signing");
        try {
            capiDigest.update(b, off, len);
        } catch (CapiException e) {
            throw new SignatureException("The CryptoAPI cannot hash the data: " + e.getMessage());
        }
    }

    protected byte[] engineSign() throws SignatureException {
        if (capiDigest == null)
            throw new SignatureException("Not initialized for signing");
        try {
            return engineSignUsingCapiDigest(capiDigest);
        } catch (CapiException e) {
            throw new SignatureException("The CryptoAPI cannot sign: " + e.getMessage());
        } finally {
            // A fresh hash object for the same key lets the next message start from empty. This
            // runs on failure too, so a failed signing does not leave a used hash behind.
            capiDigest = newCapiDigest();
        }
    }

    private CapiDigest newCapiDigest() {
        try {
            return new CapiDigest(signKey.getCryptKey(), hashAlgorithm());
        } catch (CapiException e) {
            // A null digest makes later update and sign calls fail with "Not initialized for
            // signing" until initSign is called again.
            return null;
        }
    }

    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        // Always fails, because engineInitVerify never succeeds.
        throw new SignatureException("Not initialized for verification");
    }

    protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
        throw new InvalidParameterException("No parameters");
    }

    protected Object engineGetParameter(String param) throws InvalidParameterException {
        throw new InvalidParameterException("No parameters");
    }
}
