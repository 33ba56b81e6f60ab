package com.solrator.toolkit.security.crypto.rsa;

import com.solrator.toolkit.asn1.structures.AlgorithmID;
import com.solrator.toolkit.security.fips.SecurityEngine;
import com.solrator.toolkit.security.provider.Entrust;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The base of the RSA signature engines: it hashes the data with the digest of the engine and
 * hands the digest to the subclass, which encodes and signs or verifies it. Parameters set with
 * setParameter are given to the subclass at init.
 */
abstract class RsaSignatureImpl extends SignatureSpi {

    /**
     * Both stay null until setDigestAlgInfo runs; checkInitialized treats a null digest as not
     * initialized.
     */
    private DigestAlgorithmInfo digestAlgInfo;
    private MessageDigest digest;
    private AlgorithmParameterSpec parameters;
    private SecureRandom prng;

    /** For engines whose digest comes with the parameters (RSA-PSS). */
    RsaSignatureImpl() {
    }

    /**
     * Engines with a fixed digest create it here, so update works without parameters.
     */
    RsaSignatureImpl(DigestAlgorithmInfo digestAlgInfo) {
        setDigestAlgInfo(digestAlgInfo);
    }

    /**
     * Each call makes a fresh digest. An unavailable digest becomes an unchecked
     * SecurityException, so constructors need not declare it.
     */
    final void setDigestAlgInfo(DigestAlgorithmInfo digestAlgInfo) {
        this.digestAlgInfo = digestAlgInfo;
        try {
            this.digest = digestAlgInfo.newDigest();
        } catch (NoSuchAlgorithmException e) {
            throw new SecurityException("The digest " + digestAlgInfo.getName() + " is not available: " + e);
        }
    }

    final int getDigestSize() {
        return digestAlgInfo.getDigestSize();
    }

    final AlgorithmID getDigestAlgId() {
        return digestAlgInfo.getAlgorithmID();
    }

    /** Returns the random generator given at initSign, or the provider's default one. */
    final SecureRandom getPrng() {
        // Fetched only when first asked for, and then kept for later signings unless initSign is
        // given another generator.
        if (prng == null) {
            prng = Entrust.getDefaultSecureRandomInstance();
        }
        return prng;
    }

    protected abstract void engineInit(PublicKey publicKey, AlgorithmParameterSpec parameters)
        throws InvalidKeyException;

    protected abstract void engineInit(PrivateKey privateKey, AlgorithmParameterSpec parameters)
        throws InvalidKeyException;

    protected abstract byte[] engineSignUsingDigest(byte[] digest) throws SignatureException;

    protected abstract int engineSignUsingDigest(byte[] digest, byte[] out, int outOff, int outLen)
        throws SignatureException;

    protected abstract boolean engineVerifyUsingDigest(byte[] digest, byte[] signature)
        throws SignatureException;

    protected abstract boolean engineVerifyUsingDigest(byte[] digest, byte[] signature, int off, int len)
        throws SignatureException;

    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        SecurityEngine.assertCryptoOperationsAllowed();
        // Uses the parameters last given to setParameter; a setParameter call after init takes
        // effect only at the next init.
        engineInit(publicKey, parameters);
        // Null for engines whose digest comes with the parameters until engineInit sets it. The
        // reset drops data hashed before this init.
        if (digest != null) {
            digest.reset();
        }
    }

    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        engineInitSign(privateKey, null);
    }

    protected void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {
        SecurityEngine.assertCryptoOperationsAllowed();
        // A null random keeps the generator given before, or the default one.
        if (random != null) {
            prng = random;
        }
        // The generator is stored before engineInit so the subclass can already get it through
        // getPrng.
        engineInit(privateKey, parameters);
        if (digest != null) {
            digest.reset();
        }
    }

    protected void engineUpdate(byte b) throws SignatureException {
        SecurityEngine.assertCryptoOperationsAllowed();
        checkInitialized();
        digest.update(b);
    }

    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        SecurityEngine.assertCryptoOperationsAllowed();
        checkInitialized();
        digest.update(b, off, len);
    }

    protected byte[] engineSign() throws SignatureException {
        checkInitialized();
        // digest() also resets the digest, so the next message can be signed with the same key
        // without a new init.
        return engineSignUsingDigest(digest.digest());
    }

    protected int engineSign(byte[] out, int offset, int len) throws SignatureException {
        checkInitialized();
        return engineSignUsingDigest(digest.digest(), out, offset, len);
    }

    protected boolean engineVerify(byte[] signature) throws SignatureException {
        checkInitialized();
        return engineVerifyUsingDigest(digest.digest(), signature);
    }

    protected boolean engineVerify(byte[] signature, int offset, int length) throws SignatureException {
        checkInitialized();
        return engineVerifyUsingDigest(digest.digest(), signature, offset, length);
    }

    /**
     * Without a digest algorithm there is no digest to update; this check is what marks the engine
     * as not initialized.
     */
    private void checkInitialized() throws SignatureException {
        if (digest == null) {
            throw new SignatureException("The signature is not initialized");
        }
    }

    protected void engineSetParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        // Only stored here; the subclass sees it at the next initSign or initVerify.
        this.parameters = params;
    }

    protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
        throw new InvalidParameterException("The setParameter(String param, Object value) method is not supported");
    }

    protected Object engineGetParameter(String param) throws InvalidParameterException {
        throw new InvalidParameterException("The getParameter(String param) method is not supported");
    }
}
