package com.solrator.toolkit.roaming.speke;

import java.math.BigInteger;
import java.security.PrivateKey;

/** A SPEKE private exponent x. */
public class SPEKEPrivateKey implements PrivateKey {

    private final BigInteger x;
    private final SPEKEParameterSpec params;

    public SPEKEPrivateKey(BigInteger x, SPEKEParameterSpec params) {
        this.x = x;
        this.params = params;
    }

    public BigInteger getX() {
        return x;
    }

    public SPEKEParameterSpec getParams() {
        return params;
    }

    public String getAlgorithm() {
        return "SPEKE";
    }

    public String getFormat() {
        // No encoded form; the key exists only as x and its parameters.
        return null;
    }

    public byte[] getEncoded() {
        return null;
    }
}
