package com.solrator.toolkit.security.crypto.cipher;

import java.security.InvalidKeyException;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.DESEngine;

/**
 * DES (FIPS 46-3) with 64-bit keys (the parity bits are not checked); the block operation is BouncyCastle's.
 */
public class DesCipher extends EngineBlockCipher {

    public DesCipher() {
        super(8, "DES");
    }

    /**
     * Only 8-byte keys pass; the result is the key length in bits, 64.
     */
    int validateKeyBytes(byte [] keyBytes) throws InvalidKeyException {
        return checkKeyLength(keyBytes, new int[] { 8 });
    }

    BlockCipher newEngine() {
        return new DESEngine();
    }
}
