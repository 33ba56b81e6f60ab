package com.wm.util;

import java.io.UnsupportedEncodingException;

/**
 * The character encodings of the network (headers, commands: ISO-8859-1) and of files (the
 * watt.server.fileEncoding setting, else the platform's), and conversions with them.
 */
public class EncUtil {

    /** getBytes type: the network encoding. */
    public static final int NET = 1;
    /** getBytes type: the file encoding. */
    public static final int FILE = 2;

    /**
     * Java's older name for ISO-8859-1, which String.getBytes accepts.
     */
    public static final String NET_ENCODING = "ISO8859_1";

    public static String getNetEncoding() {
        return NET_ENCODING;
    }

    public static String getFileEncoding() {
        // The server setting wins over the JVM's file.encoding. The default comes first in this
        // Config call.
        return Config.getProperty(System.getProperty("file.encoding"), "watt.server.fileEncoding");
    }

    /** @return s in the network encoding. */
    public static byte[] getNetBytes(String s) {
        return getBytes(NET, s);
    }

    /** @return s in the encoding of the type given (NET or FILE). */
    public static byte[] getBytes(int type, String s) {
        try {
            // Any type other than NET selects the file encoding.
            return s.getBytes(type == NET ? getNetEncoding() : getFileEncoding());
        } catch (UnsupportedEncodingException e) {
            // An encoding name Java does not know falls back to the platform's default encoding.
            return s.getBytes();
        }
    }

    /**
     * @return s with each character past US-ASCII written as a Java escape, backslash u and four
     *         hex digits.
     */
    public static String encodeUnicode(String s) {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Characters below 0x80, the backslash among them, are copied unchanged.
            if (c < 0x80) {
                sb.append(c);
            } else {
                String h = Integer.toHexString(c);
                sb.append("\\u");
                // The hex digits are padded to four: 0xE9 gives hex "e9", which is written as
                // backslash u then 00e9.
                for (int j = h.length(); j < 4; j++)
                    sb.append('0');
                sb.append(h);
            }
        }
        return sb.toString();
    }

    /**
     * @return s with each dot-separated label written in the RACE encoding of an international
     *         domain name (prefix "bq--", Base32 a-z and 2-7) in lower case, the case that RACE
     *         decoders read; other labels are left as they are.
     */
    public static String fixRaceCases(String s) {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length());
        int start = 0;
        // The <= comparison lets a trailing dot yield a final empty label, so "a." comes back as
        // "a." and "" as "".
        while (start <= s.length()) {
            int end = s.indexOf('.', start);
            if (end < 0)
                end = s.length();
            String label = s.substring(start, end);
            sb.append(label.regionMatches(true, 0, "bq--", 0, 4) ? label.toLowerCase(java.util.Locale.ROOT) : label);
            if (end < s.length())
                sb.append('.');
            start = end + 1;
        }
        return sb.toString();
    }
}
