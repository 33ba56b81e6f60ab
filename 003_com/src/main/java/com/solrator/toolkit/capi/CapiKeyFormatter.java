package com.solrator.toolkit.capi;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Turns a PKCS#8 private key into a CryptoAPI PRIVATEKEYBLOB for CryptImportKey: type 0 an RSA
 * key exchange key, 1 an RSA signature key, 2 a DSA key (little-endian integers after a BLOBHEADER
 * and an RSAPUBKEY / DSSPUBKEY).
 */
public final class CapiKeyFormatter {

    private static final int CALG_RSA_KEYX = 0xa400;
    private static final int CALG_RSA_SIGN = 0x2400;
    private static final int CALG_DSS_SIGN = 0x2200;

    private CapiKeyFormatter() {
    }

    public static byte[] formatKey(byte[] pkcs8, int type) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(7); // PRIVATEKEYBLOB
            out.write(2); // version
            // The two reserved bytes of the BLOBHEADER.
            out.write(0);
            out.write(0);
            if (type == 2) {
                DSAPrivateKey key = (DSAPrivateKey) KeyFactory.getInstance("DSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
                int bits = key.getParams().getP().bitLength();
                dword(out, CALG_DSS_SIGN);
                dword(out, 0x32535344); // "DSS2"
                dword(out, bits);
                // Byte length of p and g: 1024 bits gives 128. q and x are fixed at 20 bytes.
                int n = bits / 8;
                le(out, key.getParams().getP(), n);
                le(out, key.getParams().getQ(), 20);
                le(out, key.getParams().getG(), n);
                le(out, key.getX(), 20);
                // A DSSSEED counter of 0xffffffff marks the seed unused, so the 20 seed bytes
                // after it are zero.
                dword(out, 0xffffffff); // no seed
                out.write(new byte[20], 0, 20);
            } else {
                RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
                int bits = key.getModulus().bitLength();
                // Modulus and private exponent take bits/8 bytes and the CRT parts bits/16. For
                // example, 2048 bits gives 256 and 128.
                int n = bits / 8, h = bits / 16;
                // Any type other than 1 here is written as a key exchange key.
                dword(out, type == 1 ? CALG_RSA_SIGN : CALG_RSA_KEYX);
                dword(out, 0x32415352); // "RSA2"
                dword(out, bits);
                // The public exponent must fit in a DWORD, as 65537 does.
                dword(out, key.getPublicExponent().intValue());
                le(out, key.getModulus(), n);
                le(out, key.getPrimeP(), h);
                le(out, key.getPrimeQ(), h);
                le(out, key.getPrimeExponentP(), h);
                le(out, key.getPrimeExponentQ(), h);
                le(out, key.getCrtCoefficient(), h);
                le(out, key.getPrivateExponent(), n);
            }
            return out.toByteArray();
        } catch (GeneralSecurityException | ClassCastException e) {
            throw new IllegalArgumentException("The key cannot be formatted for the CryptoAPI: " + e.getMessage());
        }
    }

    private static void dword(ByteArrayOutputStream out, int v) {
        for (int i = 0; i < 4; i++)
            out.write(v >>> (8 * i));
    }

    /** The value as length bytes, least significant first. */
    private static void le(ByteArrayOutputStream out, BigInteger v, int length) {
        // toByteArray is big-endian and may carry a leading sign byte. Reading from the end for
        // length bytes drops it, and shorter values are zero-padded.
        byte[] b = v.toByteArray();
        for (int i = 0; i < length; i++)
            out.write(i < b.length ? b[b.length - 1 - i] : 0);
    }
}
