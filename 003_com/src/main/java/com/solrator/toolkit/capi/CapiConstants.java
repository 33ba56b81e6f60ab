package com.solrator.toolkit.capi;

/**
 * The base of the CryptoAPI constant wrappers: a typed DWORD value. Two constants are equal when
 * they are of the same class and value.
 */
public class CapiConstants {

    private final int value;

    protected CapiConstants(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The little-endian DWORD at offset in data (0 when data holds fewer bytes). */
    public static int toInt(byte[] data, int offset) {
        int v = 0;
        // Reads from offset+3 down to offset, so bytes 01 02 00 00 give 0x0201. Bytes past the end
        // read as zero.
        for (int i = 3; i >= 0; i--)
            v = (v << 8) | (offset + i < data.length ? data[offset + i] & 0xff : 0);
        return v;
    }

    public boolean equals(Object o) {
        // Requires the exact same class, so equal values of different constant kinds are not
        // equal.
        return o != null && o.getClass() == getClass() && ((CapiConstants) o).value == value;
    }

    public int hashCode() {
        return value;
    }

    public String toString() {
        return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1) + "(" + value + ")";
    }
}
