package com.wm.util;

import java.util.Arrays;

/**
 * A growable list of ints.
 */
public class IntegerList {

    private int[] items = new int[8];
    private int size;

    public void addInteger(int i) {
        if (size == items.length)
            items = Arrays.copyOf(items, size * 2);
        items[size++] = i;
    }

    public int size() {
        return size;
    }

    /** Copies the ints, in order, to the start of dest. */
    public void copyInto(int[] dest) {
        // dest must hold at least size() ints, or arraycopy throws.
        System.arraycopy(items, 0, dest, 0, size);
    }
}
