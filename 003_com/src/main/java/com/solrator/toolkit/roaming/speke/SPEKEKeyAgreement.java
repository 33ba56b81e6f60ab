package com.solrator.toolkit.roaming.speke;

import com.solrator.toolkit.security.fips.SecurityEngine;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SPEKE key agreement (KeyAgreement.SPEKE of the Entrust provider): the shared secret is the
 * other party's public value raised to the own private exponent, modulo the prime, as unsigned
 * bytes of the prime's length.
 */
public class SPEKEKeyAgreement extends KeyAgreementSpi {

    private SPEKEPrivateKey privateKey;
    private BigInteger secret;

    protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
        SecurityEngine.assertCryptoOperationsAllowed();
        if (!(key instanceof SPEKEPrivateKey))
            throw new InvalidKeyException("A SPEKE private key is required");
        privateKey = (SPEKEPrivateKey) key;
        // Drops any secret left from an earlier agreement.
        secret = null;
    }

    protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException {
        engineInit(key, random);
    }

    protected Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException {
        if (!(key instanceof SPEKEPublicKey))
            throw new InvalidKeyException("A SPEKE public key is required");
        BigInteger p = privateKey.getParams().getP();
        BigInteger q = ((SPEKEPublicKey) key).getQ();
        // Rejects 1 and below, and p-1 and above. 1 and p-1 raised to any exponent give 1 or p-1,
        // so the secret would not depend on the private key.
        if (q.compareTo(BigInteger.ONE) <= 0 || q.compareTo(p.subtract(BigInteger.ONE)) >= 0)
            throw new InvalidKeyException("The SPEKE public value is out of range");
        secret = q.modPow(privateKey.getX(), p);
        // SPEKE has one phase: lastPhase is not checked and no intermediate key is returned.
        return null;
    }

    protected byte[] engineGenerateSecret() {
        if (secret == null)
            throw new IllegalStateException("The key agreement is not complete");
        // For a 1024-bit prime this is 128 bytes. toByteArray can give 129 bytes (a leading sign
        // byte) or fewer (leading zeros), so the value is either cut or left-padded with zeros.
        int length = (privateKey.getParams().getP().bitLength() + 7) / 8;
        byte[] b = secret.toByteArray();
        byte[] out = new byte[length];
        if (b.length > length)
            System.arraycopy(b, b.length - length, out, 0, length);
        else
            System.arraycopy(b, 0, out, length - b.length, b.length);
        // The secret is given out once. A second call throws IllegalStateException until a new
        // doPhase.
        secret = null;
        return out;
    }

    protected int engineGenerateSecret(byte[] sharedSecret, int offset) throws ShortBufferException {
        // The secret is consumed before the length check, so after a ShortBufferException a new
        // doPhase is needed.
        byte[] s = engineGenerateSecret();
        if (sharedSecret.length - offset < s.length)
            throw new ShortBufferException("The shared secret needs " + s.length + " bytes");
        System.arraycopy(s, 0, sharedSecret, offset, s.length);
        return s.length;
    }

    protected SecretKey engineGenerateSecret(String algorithm) {
        return new SecretKeySpec(engineGenerateSecret(), algorithm);
    }
}
