// Stand-in for the test tool's host type com.obvelor.util.StrUtil: string helpers and the reversible encoding of stored step passwords.
package com.obvelor.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class StrUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True when both are null or both hold the same text. */
    public static boolean sameStringInstance(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Encodes a password for a test file, so it is not stored as plain text: Base64 of the UTF-8
     * bytes. This is an encoding, not encryption; decodeString reverses it.
     */
    public static String encodeString(String s) {
        if (s == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String decodeString(String s) throws IOException {
        if (s == null) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new IOException("Not an encoded string: " + e.getMessage(), e);
        }
    }
}
