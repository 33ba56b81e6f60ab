package com.solrator.toolkit.security.crypto.cipher;

/**
 * OpenPGP CFB for any block size: full-block CFB on the feedback register.
 */
class OpenPgpCfbDefaultMechanism extends OpenPgpCfbBlockMechanism {

    OpenPgpCfbDefaultMechanism(SymmetricBlockCipher cipher) {
        super(cipher);
    }

    void encrypt(byte [] in, int inOff, byte [] out, int outOff) {
        // The register is enciphered in place, so its old content is gone before the XOR.
        cipher.encryptBlock(feedbackRegister, 0, feedbackRegister, 0);
        for (int i = 0; i < feedbackRegister.length; i++) {
            out[outOff + i] = feedbackRegister[i] = (byte) (feedbackRegister[i] ^ in[inOff + i]);
        }
    }

    void decrypt(byte [] in, int inOff, byte [] out, int outOff) {
        cipher.encryptBlock(feedbackRegister, 0, feedbackRegister, 0);
        for (int i = 0; i < feedbackRegister.length; i++) {
            // The ciphertext byte is saved before out is written, since in and out may be the same
            // array.
            byte c = in[inOff + i];
            out[outOff + i] = (byte) (feedbackRegister[i] ^ c);
            feedbackRegister[i] = c;
        }
    }
}
