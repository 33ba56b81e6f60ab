package com.solrator.toolkit.security.crypto.cipher;

import java.security.InvalidKeyException;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;

/**
 * AES (FIPS 197) with 128, 192 and 256 bit keys; the block operation is BouncyCastle's.
 */
public class AesCipher extends EngineBlockCipher {

    public AesCipher() {
        super(16, "AES");
    }

    int validateKeyBytes(byte [] keyBytes) throws InvalidKeyException {
        // Key lengths in bytes for 128, 192 and 256 bits.
        return checkKeyLength(keyBytes, new int[] { 16, 24, 32 });
    }

    BlockCipher newEngine() {
        return AESEngine.newInstance();
    }
}
