package com.solrator.toolkit.security.crypto.cipher;

/**
 * CBC: each plaintext block is XORed with the previous ciphertext block (the IV for the first)
 * before it is enciphered.
 */
abstract class CbcBlockMechanism extends BlockMechanism {

    /**
     * Blocks of 8 or 16 bytes get a specialised mechanism; any other block size gets the generic
     * one.
     */
    static CbcBlockMechanism create(SymmetricBlockCipher cipher) {
        switch (cipher.getBlockSize()) {
            case 8: return new CbcBlock8Mechanism(cipher);
            case 16: return new CbcBlock16Mechanism(cipher);
            default: return new CbcGenericMechanism(cipher);
        }
    }

    CbcBlockMechanism(SymmetricBlockCipher cipher) {
        super(cipher);
    }

    final String getName() {
        return "CBC";
    }
}
