package com.solrator.toolkit.security.crypto.cipher;

/**
 * OpenPGP CFB for 8-byte blocks.
 */
final class OpenPgpCfb64BitMechanism extends OpenPgpCfbDefaultMechanism {

    /**
     * Adds nothing to the default mechanism; 8-byte blocks take its full-block path.
     */
    OpenPgpCfb64BitMechanism(SymmetricBlockCipher cipher) {
        super(cipher);
    }
}
