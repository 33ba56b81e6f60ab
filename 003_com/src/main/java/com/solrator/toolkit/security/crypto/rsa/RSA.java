package com.solrator.toolkit.security.crypto.rsa;

import com.solrator.toolkit.security.fips.SecurityEngine;
import com.solrator.toolkit.security.provider.ConfinedKeyImpl;
import com.solrator.toolkit.security.provider.KeyWithConfinedImpl;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * The RSA cipher of the Entrust provider, PKCS#1 v1.5 padded: block type 2 when a public key
 * encrypts (and a private key decrypts), block type 1 when a private key encrypts (signs, also with
 * the confined key of an Entrust private key) and a public key decrypts. PaddingBlockType1/2 fix
 * the block type; PaddingBlockTypeOAEP, or an OAEP padding name, pads with OAEP (SHA-1, MGF1, empty
 * label) through RSAEncoder.
 */
public class RSA extends RsaCipherBase {

    /**
     * 0 picks the block type from the key and the direction; 1 and 2 fix it; 3 means OAEP.
     */
    private final int fixedBlockType;
    private boolean encipher;
    private Key key;
    private SecureRandom random;

    public RSA() {
        this(0);
    }

    RSA(int blockType) {
        this.fixedBlockType = blockType;
    }

    /** RSA with block type 1 (signatures). */
    public static final class PaddingBlockType1 extends RSA {
        public PaddingBlockType1() {
            super(1);
        }
    }

    /** RSA with block type 2 (encryption). */
    public static final class PaddingBlockType2 extends RSA {
        public PaddingBlockType2() {
            super(2);
        }
    }

    /** RSA with OAEP padding (encryption). */
    public static final class PaddingBlockTypeOAEP extends RSA {
        public PaddingBlockTypeOAEP() {
            super(3);
        }
    }

    /**
     * This is set again on every init.
     */
    private boolean oaep;

    void initCipher(boolean encipher, Key key, AlgorithmParameterSpec param, SecureRandom random, String padding)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        SecurityEngine.assertCryptoOperationsAllowed();
        if (!(key instanceof RSAPublicKey || key instanceof RSAPrivateKey || confined(key) != null))
            throw new InvalidKeyException("An RSA key is required");
        this.encipher = encipher;
        // Besides the OAEP class, a padding name starting with "OAEP" in any case selects OAEP.
        this.oaep = fixedBlockType == 3 || (padding != null && padding.toUpperCase().startsWith("OAEP"));
        this.key = key;
        // Randomness is needed for type 2 padding, OAEP and blinding, so a default is made when
        // none is given.
        this.random = random != null ? random : new SecureRandom();
    }

    /**
     * Gives the confined RSA key of a KeyWithConfinedImpl, or null when there is none.
     */
    private static ConfinedRsaKey confined(Key key) {
        if (key instanceof KeyWithConfinedImpl) {
            ConfinedKeyImpl impl = ((KeyWithConfinedImpl) key).getConfinedKeyImpl();
            if (impl instanceof ConfinedRsaKey)
                return (ConfinedRsaKey) impl;
        }
        return null;
    }

    private int modulusLength() {
        if (key instanceof RSAPublicKey)
            return RsaPrimitives.getPublicKeyLength((RSAPublicKey) key);
        if (key instanceof RSAPrivateKey)
            return RsaPrimitives.getPrivateKeyLength((RSAPrivateKey) key);
        // This is reached only for a confined key, which initCipher has already checked.
        return confined(key).getModulusLength();
    }

    private byte[] keyOperation(byte[] block, int k) throws BadPaddingException {
        try {
            if (key instanceof RSAPublicKey)
                return RsaPrimitives.publicKeyOperation((RSAPublicKey) key, k, block);
            if (key instanceof RSAPrivateKey)
                return RsaPrimitives.privateKeyOperation((RSAPrivateKey) key, k, block, random);
            // A confined key always runs the private key operation, whatever the direction.
            return confined(key).rawSign(block, random);
        } catch (SignatureException e) {
            // Range errors and a destroyed key surface as BadPaddingException to fit the Cipher
            // API.
            throw new BadPaddingException(e.getMessage());
        }
    }

    byte[] processBlock(byte[] in, int inOfs, int inLen) throws BadPaddingException, IllegalBlockSizeException {
        SecurityEngine.assertCryptoOperationsAllowed();
        int k = modulusLength();
        boolean publicKey = key instanceof RSAPublicKey;
        // Public-key encryption and private-key decryption use type 2; private-key encryption and
        // public-key decryption use type 1. A confined key counts as private.
        int blockType = fixedBlockType != 0 ? fixedBlockType : (publicKey == encipher ? 2 : 1);
        if (oaep && encipher) {
            byte[] em = new byte[k];
            // OAEP fills k - 1 bytes behind a leading zero byte, which keeps the block below the
            // modulus. The label is empty.
            System.arraycopy(RSAEncoder.encodeBlock(in, k - 1, inOfs, inLen, 3, new byte[0], random), 0, em, 1, k - 1);
            return keyOperation(em, k);
        }
        if (encipher) {
            // 11 = 3 fixed bytes + at least 8 padding bytes. For example, k = 256 allows 245
            // bytes.
            if (inLen > k - 11)
                throw new IllegalBlockSizeException("At most " + (k - 11) + " bytes can be enciphered");
            byte[] em = new byte[k];
            em[1] = (byte) blockType;
            // For example, k = 128 and inLen = 20 give ps = 105: padding at 2..106, the zero
            // separator at 107, data at 108..127.
            int ps = k - 3 - inLen;
            for (int i = 2; i < 2 + ps; i++) {
                if (blockType == 1) {
                    em[i] = (byte) 0xff;
                } else {
                    // Type 2 padding bytes must be nonzero, because the first zero marks the end
                    // of the padding.
                    do {
                        em[i] = (byte) random.nextInt(256);
                    } while (em[i] == 0);
                }
            }
            System.arraycopy(in, inOfs, em, 3 + ps, inLen);
            return keyOperation(em, k);
        }
        // The deciphered input must be exactly one modulus length.
        if (inLen != k)
            throw new IllegalBlockSizeException("The input must be " + k + " bytes long");
        byte[] in2 = new byte[inLen];
        System.arraycopy(in, inOfs, in2, 0, inLen);
        byte[] em = keyOperation(in2, k);
        if (oaep) {
            if (em[0] != 0)
                throw new BadPaddingException("Decoding error.");
            return RSAEncoder.decodeBlock(java.util.Arrays.copyOfRange(em, 1, k), 3, new byte[0]);
        }
        if (em[0] != 0 || em[1] != blockType)
            throw new BadPaddingException("Wrong PKCS#1 block type");
        int i = 2;
        // This scans for the zero separator; type 1 padding bytes must all be FF.
        while (i < k && em[i] != 0) {
            if (blockType == 1 && em[i] != (byte) 0xff)
                throw new BadPaddingException("Wrong PKCS#1 padding");
            i++;
        }
        // i == k means no separator was found; i < 10 means fewer than 8 padding bytes.
        if (i == k || i < 10)
            throw new BadPaddingException("Wrong PKCS#1 padding");
        // The message is everything after the separator and may be empty.
        byte[] out = new byte[k - i - 1];
        System.arraycopy(em, i + 1, out, 0, out.length);
        return out;
    }
}
