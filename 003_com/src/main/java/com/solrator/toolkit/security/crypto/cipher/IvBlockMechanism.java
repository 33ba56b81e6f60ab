package com.solrator.toolkit.security.crypto.cipher;

import com.solrator.toolkit.util.CryptoUtils;

/**
 * Base class for block modes of operation that use an initialization vector.
 *
 * @see SymmetricBlockCipher
 */
abstract class IvBlockMechanism extends BlockMechanism
{
    byte [] iv;

    IvBlockMechanism(SymmetricBlockCipher cipher) {
        super(cipher);
        iv = new byte[cipher.getBlockSize()];
    }

    /**
     * Copies blockSize bytes, so later changes to src do not affect this mode. src must be
     * non-null and at least blockSize long.
     */
    final void prepare(byte [] src) {
        CryptoUtils.arraycopy(src, 0, iv, 0, cipher.getBlockSize());
    }

    /**
     * Returns true if IV is required for this mode
     * @return true if IV is required for this mode
     */
    final boolean usesIv() {
        return true;
    }

}
