package com.wm.data;

/**
 * A boolean value that can be changed in place.
 */
public class MBoolean implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private boolean value;

    public MBoolean(boolean value) {
        this.value = value;
    }

    public boolean booleanValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    /**
     * Equal only to another MBoolean with the same value; a Boolean never matches.
     */
    public boolean equals(Object o) {
        return o instanceof MBoolean && ((MBoolean) o).value == value;
    }

    /**
     * The hash follows the current value, so calling setValue on a key held in a hash map makes it
     * unfindable.
     */
    public int hashCode() {
        return Boolean.hashCode(value);
    }

    public String toString() {
        return String.valueOf(value);
    }
}
