package com.wm.data;

/**
 * A int value that can be changed in place.
 */
public class MInteger extends Number {

    private static final long serialVersionUID = 1L;

    private int value;

    public MInteger(int value) {
        this.value = value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    public long longValue() {
        return (long) value;
    }

    /**
     * A float holds 24 bits exactly, so 16777217 becomes 16777216.
     */
    public float floatValue() {
        return (float) value;
    }

    public double doubleValue() {
        return (double) value;
    }

    public boolean equals(Object o) {
        // Equal only to another MInteger; an Integer of the same value never matches.
        return o instanceof MInteger && Integer.valueOf(value).equals(Integer.valueOf(((MInteger) o).value));
    }

    /**
     * The hash follows the current value, so setValue on a hashed key loses it.
     */
    public int hashCode() {
        return Integer.hashCode(value);
    }

    public String toString() {
        return String.valueOf(value);
    }
}
