// Stand-in for the test tool's host type com.obvelor.lisa.remote.utils.StringUtils: string helpers of the agent side.
package com.obvelor.lisa.remote.utils;

public class StringUtils {

    /** Whether the string equals one of the strings, with or without regard to case. */
    public static boolean isStringInStrings(String s, String[] strings, boolean caseSensitive) {
        if (s == null || strings == null) {
            return false;
        }
        for (String candidate : strings) {
            if (caseSensitive ? s.equals(candidate) : s.equalsIgnoreCase(candidate)) {
                return true;
            }
        }
        return false;
    }
}
