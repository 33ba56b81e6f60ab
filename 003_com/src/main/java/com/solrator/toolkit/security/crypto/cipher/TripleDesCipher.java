package com.solrator.toolkit.security.crypto.cipher;

import java.security.InvalidKeyException;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.DESedeEngine;

/**
 * Triple DES (EDE, SP 800-67) with two or three keys; the block operation is BouncyCastle's.
 */
public final class TripleDesCipher extends EngineBlockCipher {

    public TripleDesCipher() {
        super(8, "DESede");
    }

    /**
     * 16 bytes are two-key (K1, K2, K1) and 24 bytes three-key; the result is 128 or 192 bits.
     */
    int validateKeyBytes(byte [] keyBytes) throws InvalidKeyException {
        return checkKeyLength(keyBytes, new int[] { 16, 24 });
    }

    BlockCipher newEngine() {
        return new DESedeEngine();
    }
}
