package com.solrator.toolkit.roaming.speke;

import java.math.BigInteger;
import java.security.PublicKey;

/** A SPEKE public value Q = g^x mod p. */
public class SPEKEPublicKey implements PublicKey {

    private final BigInteger q;
    private final SPEKEParameterSpec params;

    public SPEKEPublicKey(BigInteger q, SPEKEParameterSpec params) {
        this.q = q;
        this.params = params;
    }

    public BigInteger getQ() {
        return q;
    }

    public SPEKEParameterSpec getParams() {
        return params;
    }

    public String getAlgorithm() {
        return "SPEKE";
    }

    public String getFormat() {
        // No encoded form; the key exists only as q and its parameters.
        return null;
    }

    public byte[] getEncoded() {
        return null;
    }
}
