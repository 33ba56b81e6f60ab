package com.wm.util.xform;

import java.util.StringTokenizer;

/**
 * String data type conversions.
 */
public class StringDT {

    /**
     * @param delims the separator characters; null for white space.
     * @return the tokens of s, in order.
     */
    public static String[] tokenize(String s, String delims) {
        // Adjacent delimiters give no empty tokens: "a,,b" split on "," gives two tokens, "a" and
        // "b".
        StringTokenizer st = delims == null ? new StringTokenizer(s) : new StringTokenizer(s, delims);
        String[] r = new String[st.countTokens()];
        for (int i = 0; i < r.length; i++)
            r[i] = st.nextToken();
        return r;
    }
}
