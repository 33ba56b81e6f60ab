package com.wm.util;

/**
 * Matches strings against a pattern in which '*' stands for any run of characters (none too)
 * and '?' for any one character; other characters match themselves.
 */
public class StringMatcher {

    private final String pattern;
    private final boolean ignoreCase;

    public StringMatcher(String pattern) {
        this(pattern, false);
    }

    /** @param ignoreCase whether letters match whatever their case */
    public StringMatcher(String pattern, boolean ignoreCase) {
        // The pattern is lowered once here, and match lowers each subject the same way, in the
        // default locale.
        this.pattern = ignoreCase ? pattern.toLowerCase() : pattern;
        this.ignoreCase = ignoreCase;
    }

    /** @return whether the whole of s matches the pattern. */
    public boolean match(String s) {
        if (s == null)
            return false;
        if (ignoreCase)
            s = s.toLowerCase();
        // star is the index of the last '*' in the pattern, -1 before any; mark is the last
        // subject index that star has taken.
        int p = 0, i = 0, star = -1, mark = 0;
        while (i < s.length()) {
            if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == s.charAt(i))) {
                p++;
                i++;
            } else if (p < pattern.length() && pattern.charAt(p) == '*') {
                star = p++;
                mark = i;
            } else if (star >= 0) {
                p = star + 1;
                i = ++mark;
            } else {
                // A mismatch with no earlier '*' to fall back on fails at once.
                return false;
            }
        }
        // Trailing stars match an empty rest, so "ab*" matches "ab".
        while (p < pattern.length() && pattern.charAt(p) == '*')
            p++;
        return p == pattern.length();
    }
}
