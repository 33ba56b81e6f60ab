package com.solrator.toolkit.roaming.speke;

import com.solrator.toolkit.security.fips.SecurityEngine;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/** Generates SPEKE key pairs (KeyPairGenerator.SPEKE of the Entrust provider). */
public class SPEKEKeyPairGenerator extends KeyPairGenerator {

    private SPEKEParameterSpec params;
    /**
     * Used unless initialize is given a non-null random.
     */
    private SecureRandom random = new SecureRandom();

    public SPEKEKeyPairGenerator() {
        super("SPEKE");
    }

    public void initialize(SPEKEParameterSpec params) {
        this.params = params;
    }

    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        if (!(params instanceof SPEKEParameterSpec))
            throw new InvalidAlgorithmParameterException("SPEKE parameters are required");
        this.params = (SPEKEParameterSpec) params;
        if (random != null)
            this.random = random;
    }

    public void initialize(int keysize, SecureRandom random) {
        // The generator comes from the password hash, so a key size alone cannot define the
        // parameters.
        throw new UnsupportedOperationException("SPEKE keys are generated from SPEKEParameterSpec");
    }

    public KeyPair generateKeyPair() {
        SecurityEngine.assertCryptoOperationsAllowed();
        if (params == null)
            throw new IllegalStateException("Not initialized with SPEKE parameters");
        BigInteger x;
        do {
            // Fewer bits than p, so x < p; for a 1024-bit p, x < 2^1023. Zero is drawn again
            // because it would give the public value 1, which the agreement rejects.
            x = new BigInteger(params.getP().bitLength() - 1, random);
        } while (x.signum() == 0);
        return new KeyPair(new SPEKEPublicKey(params.getG().modPow(x, params.getP()), params), new SPEKEPrivateKey(x, params));
    }
}
