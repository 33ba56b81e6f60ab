package com.wm.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 (RFC 2045 alphabet, no line breaks). The String forms take the characters as bytes of
 * the network encoding (ISO-8859-1); the UTF8 forms as UTF-8.
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        // The basic encoder never inserts line breaks, however long the input is.
        return java.util.Base64.getEncoder().encode(data);
    }

    /** @return the decoded bytes; white space in data is skipped. */
    public static byte[] decode(byte[] data) {
        // The MIME decoder skips characters outside the alphabet, such as line breaks, rather than
        // failing on them.
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    public static String encode(String s) {
        // Characters above U+00FF have no ISO-8859-1 byte and are replaced by '?' before encoding.
        return new String(encode(s.getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.ISO_8859_1);
    }

    public static String decode(String s) {
        return new String(decode(s.getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.ISO_8859_1);
    }

    public static String encodeUTF8(String s) {
        // Base64 output is ASCII, so reading it as ISO-8859-1 keeps its bytes unchanged.
        return new String(encode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.ISO_8859_1);
    }

    public static String decodeUTF8(String s) {
        return new String(decode(s.getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.UTF_8);
    }
}
