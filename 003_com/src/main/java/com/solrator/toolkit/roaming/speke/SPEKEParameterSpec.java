package com.solrator.toolkit.roaming.speke;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The parameters of a SPEKE exchange: the 1024-bit safe prime group of RFC 2409 (second Oakley
 * group) and the generator derived from the password, the square of the password hash modulo the
 * prime (so that it lies in the prime order subgroup).
 */
public class SPEKEParameterSpec implements AlgorithmParameterSpec {

    static final BigInteger P = new BigInteger(
        "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD"
      + "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
      + "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF", 16);

    private final BigInteger generator;

    /** @param passwordHash the hash of the user name and password */
    public SPEKEParameterSpec(BigInteger passwordHash) {
        // A hash congruent to 0, 1 or P-1 modulo P gives a generator of 0 or 1. Its public values
        // are then ones the key agreement rejects.
        generator = passwordHash.modPow(BigInteger.valueOf(2), P);
    }

    public BigInteger getP() {
        return P;
    }

    public BigInteger getG() {
        return generator;
    }
}
