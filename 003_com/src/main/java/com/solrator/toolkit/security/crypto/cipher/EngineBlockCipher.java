package com.solrator.toolkit.security.crypto.cipher;

import java.security.InvalidKeyException;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * A SymmetricBlockCipher whose block operation is a BouncyCastle engine, keyed for the
 * direction initMechanism gives: encryptBlock and decryptBlock both run it.
 */
abstract class EngineBlockCipher extends SymmetricBlockCipher {

    private final String algorithm;
    private BlockCipher engine;

    EngineBlockCipher(int blockSize, String algorithm) {
        super(blockSize, algorithm);
        this.algorithm = algorithm;
    }

    abstract BlockCipher newEngine();

    /** Returns the key length in bits if it is one of the allowed byte lengths. */
    final int checkKeyLength(byte [] keyBytes, int [] allowedLengths) throws InvalidKeyException {
        // A null key counts as zero bytes, so it ends in InvalidKeyException instead of a
        // NullPointerException.
        int length = keyBytes != null ? keyBytes.length : 0;
        for (int i = 0; i < allowedLengths.length; i++) {
            if (length == allowedLengths[i]) {
                // For example, 16 bytes give 128 bits.
                return length * 8;
            }
        }
        throw new InvalidKeyException("Invalid " + algorithm + " key size: " + (length * 8) + " bits");
    }

    void initMechanism(boolean encrypt, byte [] key) {
        // Each initialisation makes a new engine keyed for one direction, so decryptBlock only
        // decrypts after initMechanism(false, ...).
        engine = newEngine();
        engine.init(encrypt, new KeyParameter(key));
    }

    void encryptBlock(byte [] in, int inOff, byte [] out, int outOff) {
        engine.processBlock(in, inOff, out, outOff);
    }

    void decryptBlock(byte [] in, int inOff, byte [] out, int outOff) {
        engine.processBlock(in, inOff, out, outOff);
    }
}
