package com.wm.data;

/**
 * A byte value that can be changed in place.
 */
public class MByte extends Number {

    private static final long serialVersionUID = 1L;

    private byte value;

    public MByte(byte value) {
        this.value = value;
    }

    public byte byteValue() {
        return value;
    }

    public void setValue(byte value) {
        this.value = value;
    }

    /**
     * Widening keeps the sign: -1 stays -1, not 255.
     */
    public int intValue() {
        return (int) value;
    }

    public long longValue() {
        return (long) value;
    }

    public float floatValue() {
        return (float) value;
    }

    public double doubleValue() {
        return (double) value;
    }

    public boolean equals(Object o) {
        // Equal only to another MByte; a Byte of the same value never matches.
        return o instanceof MByte && Byte.valueOf(value).equals(Byte.valueOf(((MByte) o).value));
    }

    /**
     * The hash follows the current value, so calling setValue on a key held in a hash map makes it
     * unfindable.
     */
    public int hashCode() {
        return Byte.hashCode(value);
    }

    public String toString() {
        return String.valueOf(value);
    }
}
