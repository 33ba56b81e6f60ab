package com.solrator.toolkit.security.crypto.cipher;

/**
 * ECB: each block is enciphered on its own.
 */
final class EcbBlockMechanism extends StatelessBlockMechanism {

    EcbBlockMechanism(SymmetricBlockCipher cipher) {
        super(cipher);
    }

    String getName() {
        return "ECB";
    }

    /**
     * No state is carried between blocks, so equal plaintext blocks give equal ciphertext blocks.
     */
    void encrypt(byte [] in, int inOff, byte [] out, int outOff) {
        cipher.encryptBlock(in, inOff, out, outOff);
    }

    void decrypt(byte [] in, int inOff, byte [] out, int outOff) {
        cipher.decryptBlock(in, inOff, out, outOff);
    }
}
