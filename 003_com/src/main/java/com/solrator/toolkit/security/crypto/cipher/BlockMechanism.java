package com.solrator.toolkit.security.crypto.cipher;

/**
 * A block mode of operation (ECB, CBC, CFB, OFB, OpenPGP CFB) of a SymmetricBlockCipher. The
 * mode keeps its chaining state in chain (the IV after prepare) and spare (scratch of the same
 * size); the cipher hands it whole mode blocks, then the final segment.
 *
 * @see SymmetricBlockCipher
 */
public abstract class BlockMechanism {

    final SymmetricBlockCipher cipher;
    byte [] chain;
    byte [] spare;

    BlockMechanism(SymmetricBlockCipher cipher) {
        this.cipher = cipher;
        // Both are sized to the cipher block, so the cipher's block size must be fixed before the
        // mode is built.
        chain = new byte[cipher.getBlockSize()];
        spare = new byte[cipher.getBlockSize()];
    }

    /** Returns the name of the mode, as in a transformation string. */
    abstract String getName();

    /** Processes one mode block of input into output. */
    abstract void encrypt(byte [] in, int inOff, byte [] out, int outOff);

    abstract void decrypt(byte [] in, int inOff, byte [] out, int outOff);

    /** Sets the chaining state back to the IV (called on init and after each final block). */
    void prepare(byte [] iv) {
        if (iv != null) {
            // Copies a whole block, so an IV shorter than the block size throws. A null IV leaves
            // the chaining state as it is, which is zeros on a new mode.
            System.arraycopy(iv, 0, chain, 0, chain.length);
        }
    }

    /** True for the modes that need an initialization vector. */
    boolean usesIv() {
        return true;
    }

    /** True when the total input must be whole blocks unless a padding is used. */
    boolean needsPadding() {
        return true;
    }

    /** True for the modes that run the block cipher forward for both directions. */
    boolean isFeedbackMode() {
        return false;
    }

    /**
     * Encrypts the final size bytes (0 up to a mode block). A partial segment, which only the
     * stream-like modes get, is taken from the front of a whole block.
     */
    void encryptSegment(byte [] in, int inOff, byte [] out, int outOff, int size) {
        int modeBlockSize = cipher.getModeBlockSize();
        // A size of 0 writes nothing.
        if (size == modeBlockSize) {
            encrypt(in, inOff, out, outOff);
        } else if (size > 0) {
            // A partial segment is copied into a zero-filled mode block, so neither input nor
            // output is touched past size bytes. With a 16-byte block and 5 bytes left, 11 zeros
            // fill it and only the first 5 result bytes are written.
            byte [] block = new byte[modeBlockSize];
            System.arraycopy(in, inOff, block, 0, size);
            encrypt(block, 0, block, 0);
            System.arraycopy(block, 0, out, outOff, size);
        }
    }

    void decryptSegment(byte [] in, int inOff, byte [] out, int outOff, int size) {
        int modeBlockSize = cipher.getModeBlockSize();
        if (size == modeBlockSize) {
            decrypt(in, inOff, out, outOff);
        } else if (size > 0) {
            // As for encryption, a partial segment is decrypted at the front of a zero-filled
            // block.
            byte [] block = new byte[modeBlockSize];
            System.arraycopy(in, inOff, block, 0, size);
            decrypt(block, 0, block, 0);
            System.arraycopy(block, 0, out, outOff, size);
        }
    }

    /**
     * False while a mode that starts with a prefix (OpenPGP CFB) has not written or read it yet;
     * the others are always in step.
     */
    boolean isResynced() {
        return true;
    }

    /** Writes the prefix of the mode at outOff (getBufferLength bytes). */
    void writePrefix(byte [] out, int outOff) {
    }

    /** Takes prefix bytes from the input; returns how many it took. */
    int processBlock(byte [] in, int inOff, int inLen) {
        return 0;
    }

    /** The length of the prefix of the mode. */
    int getBufferLength() {
        return 0;
    }

    /** How many prefix bytes were taken so far. */
    int getBufferOffset() {
        return 0;
    }
}
