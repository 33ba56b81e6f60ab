package com.solrator.toolkit.security.crypto.cipher;

import com.solrator.toolkit.util.CryptoUtils;
import com.solrator.toolkit.util.SecureUtils;

/**
 * OpenPGPCFB mode.
 * <p>
 * During encryption a block of random data followed by a repeat of its last
 * two bytes is encrypted and written in front of the ciphertext. During
 * decryption this prefix is read first and the feedback register is
 * resynchronized from it.
 *
 * @see BlockMechanism
 */
public abstract class OpenPgpCfbBlockMechanism extends StatelessBlockMechanism {

    byte [] feedbackRegister; // Starts zeroed, then holds the last ciphertext block
    byte [] buffer;           // Holds the encrypted random prefix + check octets while decrypting
    int bufferOffset;         // Number of prefix bytes collected in buffer so far
    boolean resynced;         // Whether the prefix has already been written or read

    /**
     * Block sizes 8 and 16 get their own subclasses; every other block size uses the default one.
     */
    static OpenPgpCfbBlockMechanism create(SymmetricBlockCipher obj) {
        switch (obj.getBlockSize()) {
            case 8: return new OpenPgpCfb64BitMechanism(obj);
            case 16: return new OpenPgpCfbBlock16Mechanism(obj);
            default: return new OpenPgpCfbDefaultMechanism(obj);
        }
    }

    OpenPgpCfbBlockMechanism(SymmetricBlockCipher obj) {
        super(obj);
        feedbackRegister = chain; // the register the subclasses call chain
        buffer = new byte[feedbackRegister.length+2]; // BlockSize+2 for the prefix and its check octets
    }

    final String getName() {
        return "OpenPGPCFB";
    }

    /**
     * The IV is not used here. Each message starts from a zeroed register, and the prefix is
     * written or read again.
     */
    void prepare(byte [] iv) {
        bufferOffset=0;
        resynced        =false;
        SecureUtils.wipe(feedbackRegister);
    }

    final boolean isFeedbackMode() {
        return true;
    }

    boolean needsPadding() {
        return false;
    }

    /**
     * The register is encrypted in place and then holds keystream, not ciphertext, so this only
     * suits a final segment of size bytes, where size is at most the block size.
     */
    final void encryptSegment(byte [] in, int inOff, byte [] out, int outOff, int size) {
        cipher.encryptBlock(feedbackRegister, 0, feedbackRegister, 0);
        for (int i=0; i<size; i++) out[outOff+i] = (byte)(in[inOff+i]^feedbackRegister[i]);
    }

    final void decryptSegment(byte [] in, int inOff, byte [] out, int outOff, int size) {
        cipher.encryptBlock(feedbackRegister, 0, feedbackRegister, 0);
        for (int i=0; i<size; i++) out[outOff+i] = (byte)(in[inOff+i]^feedbackRegister[i]);
    }

    final int getBufferLength() {
        return buffer.length;
    }

    final int getBufferOffset() {
        return bufferOffset;
    }

    final boolean isResynced() {
        return resynced;
    }

    /**
     * Writes blockSize+2 bytes at outOff. The register is then reloaded from bytes 2..blockSize+1
     * of that output. With 8-byte blocks that is 10 bytes written and the register taken from
     * bytes 2..9.
     */
    final void writePrefix(byte [] out, int outOff) {
        int blockSize = feedbackRegister.length;
        byte [] random = new byte[blockSize];
        cipher.getRandom().nextBytes(random);
        encrypt(random, 0, out, outOff);

        // Add on last two bytes
        cipher.encryptBlock(feedbackRegister, 0, feedbackRegister, 0);
        out[blockSize + outOff]   = (byte)(feedbackRegister[0]^random[blockSize-2]);
        out[blockSize + outOff+1] = (byte)(feedbackRegister[1]^random[blockSize-1]);

        // Update feedback register for next block
        CryptoUtils.arraycopy(out, outOff+2, feedbackRegister, 0, blockSize);

        SecureUtils.wipe(random);
        resynced = true;
    }

    /**
     * Returns how many input bytes went into the prefix. resynced stays false until all
     * blockSize+2 bytes have arrived. The test is strict, so input that exactly fills the buffer
     * goes to a readPrefix branch.
     */
    final int processBlock(byte [] in, int inOff, int inLen) {
        int emptyLen = buffer.length-bufferOffset;
        if (emptyLen>inLen) {
            CryptoUtils.arraycopy(in, inOff, buffer, bufferOffset, inLen);
            bufferOffset+=inLen;
            return inLen;
        } else if (bufferOffset!=0) {
            // Buffer used, therefore readPrefix must be called here with it
            CryptoUtils.arraycopy(in, inOff, buffer, bufferOffset, emptyLen);
            readPrefix(buffer, 0);
            return emptyLen;
        } else {
            // The whole prefix is in the input, so it is read in place without copying.
            readPrefix(in, inOff);
            return getBufferLength();
        }
    }

    /**
     * Same register reload as writePrefix: the last blockSize bytes of the prefix ciphertext.
     */
    private void readPrefix(byte [] in, int inOff) {
        // Update feedback register for next block
        CryptoUtils.arraycopy(in, inOff+2, feedbackRegister, 0, feedbackRegister.length);
        resynced = true;
    }
}
