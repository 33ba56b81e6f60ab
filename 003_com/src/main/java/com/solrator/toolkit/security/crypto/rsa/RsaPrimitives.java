package com.solrator.toolkit.security.crypto.rsa;

import com.solrator.toolkit.util.SecureUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * The RSA primitives and the signature encodings of PKCS#1 (RFC 8017): RSAVP1/RSASP1 (with
 * blinding and the CRT when the key has its primes), EMSA-PKCS1-v1_5 and EMSA-PSS. Lengths are
 * the modulus length in bytes; the encodings assume a modulus of a whole number of bytes.
 */
final class RsaPrimitives {

    private RsaPrimitives() {
    }

    static int getPublicKeyLength(RSAPublicKey key) {
        return (key.getModulus().bitLength() + 7) / 8;
    }

    static int getPrivateKeyLength(RSAPrivateKey key) {
        return (key.getModulus().bitLength() + 7) / 8;
    }

    /** s^e mod n as length bytes. */
    static byte[] publicKeyOperation(RSAPublicKey key, int length, byte[] signature)
            throws SignatureException {
        BigInteger s = new BigInteger(1, signature);
        // s is never negative (signum 1), so only the upper bound needs checking.
        if (s.compareTo(key.getModulus()) >= 0) {
            throw new SignatureException("The signature representative is out of range");
        }
        return toBytes(s.modPow(key.getPublicExponent(), key.getModulus()), length);
    }

    /** m^d mod n as length bytes, blinded with a random r (and through the CRT if possible). */
    static byte[] privateKeyOperation(RSAPrivateKey key, int length, byte[] message, SecureRandom random)
            throws SignatureException {
        BigInteger n = key.getModulus();
        BigInteger m = new BigInteger(1, message);
        if (m.compareTo(n) >= 0) {
            throw new SignatureException("The message representative is out of range");
        }
        BigInteger e = key instanceof RSAPrivateCrtKey ? ((RSAPrivateCrtKey) key).getPublicExponent() : null;
        BigInteger r = null;
        // Blinding needs the public exponent, so it runs only for CRT keys and only when a random
        // source is given.
        if (e != null && e.signum() > 0 && random != null) {
            do {
                // r stays below 2^(bitLength - 1) < n and must be invertible mod n for the
                // unblinding step.
                r = new BigInteger(n.bitLength() - 1, random);
            } while (r.signum() == 0 || !r.gcd(n).equals(BigInteger.ONE));
            // m * r^e raised to d gives m^d * r mod n, and the factor r is removed after the
            // exponentiation.
            m = m.multiply(r.modPow(e, n)).mod(n);
        }
        BigInteger s;
        // The CRT path: s = s2 + q * ((s1 - s2) * qInv mod p). mod always returns a nonnegative
        // value, so a negative difference is fine.
        if (key instanceof RSAPrivateCrtKey && ((RSAPrivateCrtKey) key).getPrimeP() != null) {
            RSAPrivateCrtKey k = (RSAPrivateCrtKey) key;
            BigInteger s1 = m.modPow(k.getPrimeExponentP(), k.getPrimeP());
            BigInteger s2 = m.modPow(k.getPrimeExponentQ(), k.getPrimeQ());
            BigInteger h = s1.subtract(s2).multiply(k.getCrtCoefficient()).mod(k.getPrimeP());
            s = s2.add(h.multiply(k.getPrimeQ()));
        } else {
            s = m.modPow(key.getPrivateExponent(), n);
        }
        if (r != null) {
            s = s.multiply(r.modInverse(n)).mod(n);
        }
        return toBytes(s, length);
    }

    /** EMSA-PKCS1-v1_5: 00 01 FF...FF 00 | prefix | digest, written into out (length bytes). */
    static void encodePkcs1(byte[] digest, int length, byte[] prefix, byte[] out) {
        // length must be at least t + 3. For example, length 128 with t = 35 puts FF at 2..91,
        // zero at 92 and the prefix from 93.
        int t = prefix.length + digest.length;
        out[0] = 0;
        out[1] = 1;
        for (int i = 2; i < length - t - 1; i++) {
            out[i] = (byte) 0xff;
        }
        out[length - t - 1] = 0;
        System.arraycopy(prefix, 0, out, length - t, prefix.length);
        System.arraycopy(digest, 0, out, length - digest.length, digest.length);
    }

    /** EMSA-PSS encoding of the message digest mHash into out (length bytes, emBits 8*length-1). */
    static void encodePss(byte[] mHash, int length, MessageDigest digest, MaskGenerator mgf,
                          byte[] salt, byte[] out) {
        int hLen = digest.getDigestLength();
        byte[] h = pssHash(digest, mHash, salt, 0, salt.length);
        // The bytes zeros | 01 | salt are XORed onto the mask, which gives maskedDB directly. For
        // example, length 256 with SHA-256 and a 32-byte salt gives dbLen 223, 01 at 190, the salt
        // at 191..222, H at 223..254 and BC at 255.
        int dbLen = length - hLen - 1;
        byte[] db = mgf.generateMask(h, dbLen);
        db[dbLen - salt.length - 1] ^= 1;
        for (int i = 0; i < salt.length; i++) {
            db[dbLen - salt.length + i] ^= salt[i];
        }
        // emBits = 8 * length - 1, so the top bit must be cleared.
        db[0] &= 0x7f;
        System.arraycopy(db, 0, out, 0, dbLen);
        System.arraycopy(h, 0, out, dbLen, hLen);
        out[length - 1] = (byte) 0xbc;
        SecureUtils.wipe(db);
    }

    /** EMSA-PSS verification of the encoded message em against mHash; scratch is not used. */
    static boolean verifyPss(byte[] mHash, MessageDigest digest, MaskGenerator mgf, int saltLength,
                             byte[] em, byte[] scratch) {
        int length = em.length;
        int hLen = digest.getDigestLength();
        // This rejects a message too short for the salt, a wrong trailer byte or a set top bit.
        if (length < hLen + saltLength + 2 || em[length - 1] != (byte) 0xbc || (em[0] & 0x80) != 0) {
            return false;
        }
        int dbLen = length - hLen - 1;
        byte[] h = new byte[hLen];
        System.arraycopy(em, dbLen, h, 0, hLen);
        byte[] db = mgf.generateMask(h, dbLen);
        for (int i = 0; i < dbLen; i++) {
            db[i] ^= em[i];
        }
        db[0] &= 0x7f;
        // After unmasking, every padding byte before the 01 must be zero.
        for (int i = 0; i < dbLen - saltLength - 1; i++) {
            if (db[i] != 0) {
                return false;
            }
        }
        if (db[dbLen - saltLength - 1] != 1) {
            return false;
        }
        // The salt is read back from the unmasked DB.
        byte[] h2 = pssHash(digest, mHash, db, dbLen - saltLength, saltLength);
        return MessageDigest.isEqual(h, h2);
    }

    /** H = Hash(00 00 00 00 00 00 00 00 | mHash | salt). */
    private static byte[] pssHash(MessageDigest digest, byte[] mHash, byte[] salt, int off, int len) {
        // The reset drops any state the shared digest still holds.
        digest.reset();
        digest.update(new byte[8]);
        digest.update(mHash);
        digest.update(salt, off, len);
        return digest.digest();
    }

    private static byte[] toBytes(BigInteger value, int length) {
        // toByteArray may add a leading sign byte, which is cut off; shorter values are
        // left-padded with zeros. Cutting assumes value < 256^length.
        byte[] bytes = value.toByteArray();
        byte[] out = new byte[length];
        if (bytes.length > length) {
            System.arraycopy(bytes, bytes.length - length, out, 0, length);
        } else {
            System.arraycopy(bytes, 0, out, length - bytes.length, bytes.length);
        }
        return out;
    }
}
