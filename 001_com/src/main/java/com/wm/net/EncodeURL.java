package com.wm.net;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * URL encoding (application/x-www-form-urlencoded) of text, in UTF-8.
 */
public class EncodeURL {

    public static String encode(String s) {
        // Form encoding: a space becomes '+', not %20.
        return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** @return s decoded; a malformed escape leaves s as it is. */
    public static String decode(String s) {
        if (s == null)
            return null;
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
