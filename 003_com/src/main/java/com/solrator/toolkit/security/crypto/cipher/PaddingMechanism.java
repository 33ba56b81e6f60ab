package com.solrator.toolkit.security.crypto.cipher;

import javax.crypto.BadPaddingException;

/**
 * A padding scheme of a SymmetricBlockCipher, applied to the last mode block.
 */
public abstract class PaddingMechanism {

    /** Pads the block, whose first dataOffset bytes are data, up to its full length. */
    abstract void addPadding(byte [] block, int dataOffset);

    /** Returns the number of data bytes of the padded block. */
    abstract int removePadding(byte [] block) throws BadPaddingException;
}
