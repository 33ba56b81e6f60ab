package com.wm.data;

/**
 * A double value that can be changed in place.
 */
public class MDouble extends Number {

    private static final long serialVersionUID = 1L;

    private double value;

    public MDouble(double value) {
        this.value = value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int intValue() {
        // The cast truncates toward zero; NaN gives 0, and out-of-range values clamp to the int
        // limits.
        return (int) value;
    }

    public long longValue() {
        return (long) value;
    }

    public float floatValue() {
        return (float) value;
    }

    public double doubleValue() {
        return value;
    }

    public boolean equals(Object o) {
        // Double.equals compares bit patterns, so NaN equals NaN and 0.0 differs from -0.0, unlike
        // ==.
        return o instanceof MDouble && Double.valueOf(value).equals(Double.valueOf(((MDouble) o).value));
    }

    public int hashCode() {
        return Double.hashCode(value);
    }

    public String toString() {
        return String.valueOf(value);
    }
}
