package com.wm.util.security;

import java.util.Arrays;

/**
 * A secret (a password) kept as characters that can be wiped when no longer needed.
 */
public class WmSecureString {

    private char[] value;

    public WmSecureString(String s) {
        value = s == null ? new char[0] : s.toCharArray();
    }

    public WmSecureString(char[] chars) {
        // The array is copied, so clearing either the caller's array or this one leaves the other
        // alone.
        value = chars == null ? new char[0] : chars.clone();
    }

    public char[] toCharArray() {
        return value.clone();
    }

    /** Overwrites the characters; the string is empty afterwards. */
    public void clear() {
        // Only this object's array is zeroed; copies already handed out by toCharArray or toString
        // keep the characters.
        Arrays.fill(value, '\0');
        value = new char[0];
    }

    public String toString() {
        return new String(value);
    }
}
