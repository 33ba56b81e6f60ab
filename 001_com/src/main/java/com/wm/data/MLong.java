package com.wm.data;

/**
 * A long value that can be changed in place.
 */
public class MLong extends Number {

    private static final long serialVersionUID = 1L;

    private long value;

    public MLong(long value) {
        this.value = value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public int intValue() {
        // Only the low 32 bits are kept: 4294967297L gives 1.
        return (int) value;
    }

    public long longValue() {
        return value;
    }

    public float floatValue() {
        // A double holds 53 bits exactly, so larger values may round.
        return (float) value;
    }

    public double doubleValue() {
        return (double) value;
    }

    public boolean equals(Object o) {
        // Equal only to another MLong; a Long of the same value never matches.
        return o instanceof MLong && Long.valueOf(value).equals(Long.valueOf(((MLong) o).value));
    }

    public int hashCode() {
        return Long.hashCode(value);
    }

    public String toString() {
        return String.valueOf(value);
    }
}
