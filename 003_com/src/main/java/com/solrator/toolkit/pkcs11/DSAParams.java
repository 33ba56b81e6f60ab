package com.solrator.toolkit.pkcs11;

import com.solrator.toolkit.exceptions.UserFatalException;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.GeneralSecurityException;
import java.security.spec.DSAParameterSpec;

/** DSA domain parameters (p, q, g) of a prime size, made in software for a token to generate keys with. */
public class DSAParams {

    private final byte[] p;
    private final byte[] q;
    private final byte[] g;

    public DSAParams(int primeSize) throws UserFatalException {
        try {
            AlgorithmParameterGenerator gen = AlgorithmParameterGenerator.getInstance("DSA");
            // An unsupported size throws InvalidParameterException, which is unchecked and not
            // turned into a UserFatalException.
            gen.init(primeSize);
            DSAParameterSpec spec = gen.generateParameters().getParameterSpec(DSAParameterSpec.class);
            p = unsigned(spec.getP());
            q = unsigned(spec.getQ());
            g = unsigned(spec.getG());
        } catch (GeneralSecurityException e) {
            throw new UserFatalException("Cannot generate DSA parameters of " + primeSize + " bits: " + e.getMessage());
        }
    }

    private static byte[] unsigned(BigInteger v) {
        // toByteArray is two's complement and prefixes a 0 byte when the top bit is set; dropping
        // it gives 128 bytes for a 1024-bit p, not 129. Example: 255 gives {0x00, 0xFF} and
        // becomes {0xFF}.
        byte[] b = v.toByteArray();
        if (b[0] != 0)
            return b;
        byte[] r = new byte[b.length - 1];
        System.arraycopy(b, 1, r, 0, r.length);
        return r;
    }

    public byte[] getP() {
        return p;
    }

    public byte[] getQ() {
        return q;
    }

    public byte[] getG() {
        return g;
    }
}
