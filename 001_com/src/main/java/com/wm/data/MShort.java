package com.wm.data;

/**
 * A short value that can be changed in place.
 */
public class MShort extends Number {

    private static final long serialVersionUID = 1L;

    private short value;

    public MShort(short value) {
        this.value = value;
    }

    /**
     * Returns the field as is, so no narrowing happens here.
     */
    public short shortValue() {
        return value;
    }

    public void setValue(short value) {
        this.value = value;
    }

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
        // Equal only to another MShort; a Short of the same value never matches.
        return o instanceof MShort && Short.valueOf(value).equals(Short.valueOf(((MShort) o).value));
    }

    /**
     * The hash follows the current value, so setValue on a hashed key loses it.
     */
    public int hashCode() {
        return Short.hashCode(value);
    }

    public String toString() {
        return String.valueOf(value);
    }
}
