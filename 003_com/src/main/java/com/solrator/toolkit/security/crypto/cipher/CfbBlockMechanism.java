package com.solrator.toolkit.security.crypto.cipher;

/**
 * CFB: the previous ciphertext (the IV at first) is enciphered and XORed with the plaintext; the
 * segment size is the mode block size of the cipher (CFB8 ... CFB<block bits>).
 */
abstract class CfbBlockMechanism extends BlockMechanism {

    static CfbBlockMechanism create(SymmetricBlockCipher cipher) {
        // A segment size other than the block size, such as CFB8, always takes the segment
        // mechanism.
        if (cipher.getModeBlockSize() != cipher.getBlockSize()) {
            return new CfbSegmentMechanism(cipher);
        }
        switch (cipher.getBlockSize()) {
            case 8: return new CfbBlock8Mechanism(cipher);
            case 16: return new CfbBlock16Mechanism(cipher);
            default: return new CfbSegmentMechanism(cipher);
        }
    }

    CfbBlockMechanism(SymmetricBlockCipher cipher) {
        super(cipher);
    }

    final String getName() {
        return "CFB";
    }

    final boolean isFeedbackMode() {
        return true;
    }

    /**
     * CFB output is as long as its input, so no padding is needed.
     */
    final boolean needsPadding() {
        return false;
    }
}
