/*
 * RSA signing and verification for the SSL3 combined SHA-1/MD5 digest, done through the iaik SSL
 * SecurityProvider. Each engineInit gets a PKCS1Padding RSA cipher from that provider. It uses
 * decrypt mode with the public key, and encrypt mode with the private key and the superclass PRNG.
 * The digest bytes are encrypted as they are, with no prefix. Verification decrypts the signature
 * and compares the recovered bytes with the expected digest.
 */
package com.solrator.toolkit.security.crypto.rsa;

import com.solrator.toolkit.security.fips.SecurityEngine;

import iaik.security.ssl.SecurityProvider;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;

public final class RsaSecurityProviderSignature extends RsaSignatureImpl {

    /**
     * Shared by both operations. Whichever engineInit ran last decides whether it signs or
     * verifies.
     */
    private Cipher cipher;

    public RsaSecurityProviderSignature() {
        super(DigestAlgorithmInfo.SSL3_SHAMD5);
    }

    /**
     * parameters is not used. An InvalidKeyException from the provider is rethrown unchanged, and
     * any other failure is wrapped as an InvalidKeyException.
     */
    protected final void engineInit(PublicKey publicKey, AlgorithmParameterSpec parameters) throws InvalidKeyException {
        try {
            SecurityProvider securityProvider = SecurityProvider.getSecurityProvider();
            this.cipher = securityProvider.getCipherPublic("RSA/1/PKCS1Padding", SecurityProvider.CIPHER_DECRYPT, publicKey, null, null);

        } catch (InvalidKeyException ike) {
            throw ike;

        } catch (Exception e) {
            throw new InvalidKeyException("RSA signature failed to initialize for verifying: " + e.getMessage());
        }
    }

    protected final void engineInit(PrivateKey privateKey, AlgorithmParameterSpec parameters) throws InvalidKeyException {
        try {
            SecurityProvider securityProvider = SecurityProvider.getSecurityProvider();
            // Only the signing cipher receives the PRNG; the verifying cipher is given null.
            this.cipher = securityProvider.getCipherPublic("RSA/1/PKCS1Padding", SecurityProvider.CIPHER_ENCRYPT, privateKey, null, super.getPrng());

        } catch (InvalidKeyException ike) {
            throw ike;

        } catch (Exception e) {
            throw new InvalidKeyException("RSA signature failed to initialize for signing: " + e.getMessage());
        }
    }

    protected final byte[] engineSignUsingDigest(byte[] digestBytes) throws SignatureException {
        SecurityEngine.assertCryptoOperationsAllowed();

        try {
            // No prefix is added: the raw digest bytes are the whole padded payload.
            return this.cipher.doFinal(digestBytes);

        } catch (Exception e) {
            throw new SignatureException("Signature generation error: " + e.getMessage());
        }
    }

    protected final int engineSignUsingDigest(byte[] hash, byte[] out, int outOff, int outLen) throws SignatureException {
        SecurityEngine.assertCryptoOperationsAllowed();
        try {
            // Writes into out from outOff and returns the cipher's byte count.
            return cipher.doFinal(hash, 0, hash.length, out, outOff);

        } catch (Exception e) {
            throw new SignatureException("Signature generation error: " + e.getMessage());
        }
    }

    protected final boolean engineVerifyUsingDigest(byte[] hash, byte[] signature) throws SignatureException {
        // Delegates with the whole array so both forms share one path.
        return engineVerifyUsingDigest(hash, signature, 0, signature.length);
    }

    protected final boolean engineVerifyUsingDigest(byte[] hash, byte[] signature, int off, int len) throws SignatureException {
        SecurityEngine.assertCryptoOperationsAllowed();

        byte[] trimmedSignature;
        try {
            // Decryption strips the PKCS#1 padding. Unlike the PSS and PKCS#1 engines, any failure
            // here throws a SignatureException instead of returning false.
            trimmedSignature = this.cipher.doFinal(signature, off, len);

        } catch (Exception e) {
            throw new SignatureException("Signature verification  error: " + e.getMessage());
        }
        // True only when the recovered bytes equal hash in both length and content.
        return Arrays.equals(hash, trimmedSignature);
    }
}
