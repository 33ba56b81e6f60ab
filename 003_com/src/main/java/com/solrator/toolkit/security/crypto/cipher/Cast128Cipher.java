package com.solrator.toolkit.security.crypto.cipher;

import java.security.InvalidKeyException;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.CAST5Engine;

/**
 * CAST-128 (RFC 2144) with 40 to 128 bit keys; the block operation is BouncyCastle's.
 */
public class Cast128Cipher extends EngineBlockCipher {

    public Cast128Cipher() {
        // 8-byte blocks.
        super(8, "CAST128");
    }

    int validateKeyBytes(byte [] keyBytes) throws InvalidKeyException {
        // Every whole byte length from 5 (40 bits) to 16 (128 bits).
        return checkKeyLength(keyBytes, new int[] { 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 });
    }

    BlockCipher newEngine() {
        return new CAST5Engine();
    }
}
