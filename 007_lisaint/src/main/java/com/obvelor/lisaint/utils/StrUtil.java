package com.obvelor.lisaint.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

/** String helpers of the integration API. */
public class StrUtil {

    /** Returns "" for null, else the string itself. */
    public static String safeString(String s) {
        return s == null ? "" : s;
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The UTF-8 bytes of the string, zlib-compressed. */
    public static byte[] compressZlib(String s) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The stream must be closed before bos is read. Closing finishes the zlib data, and
        // without it the data is cut short.
        try (DeflaterOutputStream dos = new DeflaterOutputStream(bos)) {
            // null compresses as "".
            dos.write(safeString(s).getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);    // cannot happen on a byte array
        }
        return bos.toByteArray();
    }
}
