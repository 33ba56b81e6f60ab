package com.wm.data;

/**
 * A float value that can be changed in place.
 */
public class MFloat extends Number {

    private static final long serialVersionUID = 1L;

    private float value;

    public MFloat(float value) {
        this.value = value;
    }

    public void setValue(float value) {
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
        return value;
    }

    public double doubleValue() {
        return (double) value;
    }

    public boolean equals(Object o) {
        // Float.equals compares bit patterns, so NaN equals NaN and 0.0f differs from -0.0f,
        // unlike ==.
        return o instanceof MFloat && Float.valueOf(value).equals(Float.valueOf(((MFloat) o).value));
    }

    public int hashCode() {
        return Float.hashCode(value);
    }

    public String toString() {
        return String.valueOf(value);
    }
}
