package com.solrator.toolkit.security.crypto.rsa;

import com.solrator.toolkit.security.provider.ConfinedKeyImpl;
import com.solrator.toolkit.util.ExtendedHasher;
import com.solrator.toolkit.util.SecureUtils;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * The RSA operation of an EntrustPrivateKey. It holds the key only in the masked form the key
 * keeps it in (the PKCS#8 encoding XORed with the ExtendedHasher output of the mask seed) and
 * unmasks it for the length of one operation.
 */
public final class ConfinedRsaKey implements ConfinedKeyImpl {

    /**
     * These are not final so that wipe can drop them; a null maskedKey marks the key as destroyed.
     */
    private byte[] maskedKey;
    private byte[] maskSeed;
    private final int modulusLength;

    public ConfinedRsaKey(byte[] maskedKey, byte[] maskSeed) {
        this.maskedKey = maskedKey;
        this.maskSeed = maskSeed;
        // Unmasking here makes a bad mask or encoding fail at construction with SecurityException,
        // not at the first signature. The unmasked key is not stored.
        RSAPrivateKey key = unmask();
        this.modulusLength = RsaPrimitives.getPrivateKeyLength(key);
    }

    private RSAPrivateKey unmask() {
        byte[] encoded = new byte[maskedKey.length];
        ExtendedHasher hasher = new ExtendedHasher();
        try {
            hasher.setInput(maskSeed);
            // The mask is exactly as long as the masked encoding.
            byte[] mask = hasher.getOutput(maskedKey.length, 1);
            for (int i = 0; i < encoded.length; i++) {
                encoded[i] = (byte) (mask[i] ^ maskedKey[i]);
            }
            SecureUtils.wipe(mask);
            return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
        } catch (GeneralSecurityException | ClassCastException e) {
            throw new SecurityException("The confined RSA key is not usable: " + e.getMessage());
        } finally {
            // The unmasked encoding is wiped in every case, including when decoding fails.
            SecureUtils.wipe(encoded);
            hasher.wipe();
        }
    }

    /** Returns the modulus length in bytes. */
    public int getModulusLength() {
        return modulusLength;
    }

    /** Runs the raw RSA private key operation (RSASP1) on the encoded message. */
    byte[] rawSign(byte[] encoded, SecureRandom random) throws SignatureException {
        // After wipe, signing fails here, while getModulusLength still answers.
        if (maskedKey == null) {
            throw new SignatureException("The key was destroyed");
        }
        return RsaPrimitives.privateKeyOperation(unmask(), modulusLength, encoded, random);
    }

    /** Drops the key; the masked arrays belong to the EntrustPrivateKey, which wipes them. */
    public void wipe() {
        // Only the references are dropped here; the arrays themselves are left as they are.
        maskedKey = null;
        maskSeed = null;
    }
}
