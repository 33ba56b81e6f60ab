package com.solrator.toolkit.security.crypto.cipher;

import javax.crypto.BadPaddingException;

/**
 * SP 800-38A padding mechanism. Adds a single byte of value 1 followed by
 * zeroes up to the end of the block.
 *
 * @see PaddingMechanism
 */
public final class Sp80038aPaddingMechanism extends PaddingMechanism {

    /**
     * Constructs a <code>Sp80038aPaddingMechanism</code>.
     */
    Sp80038aPaddingMechanism() {}

    /**
     * dataOffset must be below the block length. For example, offset 5 in an 8-byte block gives 01
     * 00 00.
     */
    void addPadding(byte [] data, int dataOffset) {
        int blockSize  = data.length;
        data[dataOffset] = (byte) 1;
        for (int i=dataOffset+1; i<blockSize; i++) {
            data[i] = (byte) 0;
        }
    }

    /**
     * Trailing zeros are skipped, and the first non-zero byte from the end must be 1. Its index is
     * the data length. An all-zero block is rejected.
     */
    int removePadding(byte [] data) throws BadPaddingException {
        for (int i=data.length-1; i>=0; i--) {
            if (data[i]==1) {
                return i;
            } else if (data[i]!=0) {
                throw new BadPaddingException("Invalid SP 800-38A padding");
            }
        }
        throw new BadPaddingException("Invalid SP 800-38A padding");
    }
}
