package com.solrator.toolkit.credentials;

import com.solrator.toolkit.exceptions.KeyGenerationException;

import java.security.KeyPair;
import java.security.spec.AlgorithmParameterSpec;

/** Generates key pairs where the keys of a Digital Identity live (a Cryptoki token: TokenStore). */
interface KeyGenerationUtil {

    /**
     * Generates a key pair.
     *
     * @param algorithm the key algorithm ("RSA", "DSA", "ECDSA")
     * @param keyStrength the key size in bits
     * @param parameters algorithm parameters, or null
     * @param purpose what the key is for (the certificate definition name)
     */
    KeyPair generateKeyPair(String algorithm, int keyStrength, AlgorithmParameterSpec parameters, String purpose)
        throws KeyGenerationException;
}
