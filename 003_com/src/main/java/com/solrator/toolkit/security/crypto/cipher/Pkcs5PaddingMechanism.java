package com.solrator.toolkit.security.crypto.cipher;

import javax.crypto.BadPaddingException;

/**
 * PKCS5 padding mechanism.
 *
 * @see PaddingMechanism
 */
public final class Pkcs5PaddingMechanism extends PaddingMechanism {

    /**
     * Constructs a <code>Pkcs5PaddingMechanism</code>.
     */
    Pkcs5PaddingMechanism() {}

    /**
     * dataOffset is the count of data bytes and is always below data.length here, so 1..length
     * bytes are added. For example, a 16-byte block with offset 13 gets three 0x03 bytes, and
     * offset 0 gets sixteen 0x10 bytes.
     */
    void addPadding(byte [] data, int dataOffset) {
        //According to PKCS#5 the value of every byte of padding added is set
        //to the total number of bytes to add
        byte p = (byte) (data.length-dataOffset);
        for (int i=0; i<p; i++) data[dataOffset+i] = p;
    }

    /**
     * Returns the data length. A last byte of 0x03 in a 16-byte block gives 13. Bytes of 0x80 and
     * above are negative as a byte and are rejected.
     */
    int removePadding(byte [] data) throws BadPaddingException {
        int blockSize  = data.length;
        byte p = data[blockSize-1];
        //Padding must be within a range to be valid, otherwise it is considered bad padding
        if (p<1 || p>blockSize) throw new BadPaddingException("Invalid PKCS #5 padding");
        return blockSize-p;
    }
}
