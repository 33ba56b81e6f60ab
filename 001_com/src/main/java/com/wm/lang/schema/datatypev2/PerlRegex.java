package com.wm.lang.schema.datatypev2;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Regular expressions as XML Schema writes them (matching the whole text), one or more of which
 * must match; compiled to java.util.regex with the schema escapes \i, \c and class subtraction
 * turned into Java's forms.
 */
public class PerlRegex
{
    /**
     * Class content without brackets, so \i and \c can be placed inside a class already open.
     */
    private static final String NAME_START = "_:A-Za-z\\u00C0-\\u00D6\\u00D8-\\u00F6\\u00F8-\\u02FF\\u0370-\\u037D\\u037F-\\u1FFF\\u200C-\\u200D\\u2070-\\u218F\\u2C00-\\u2FEF\\u3001-\\uD7FF\\uF900-\\uFDCF\\uFDF0-\\uFFFD";
    private static final String NAME_CHAR = NAME_START + "\\-.0-9\\u00B7\\u0300-\\u036F\\u203F-\\u2040";

    private final Pattern[] patterns;

    private PerlRegex(Pattern[] patterns)
    {
	this.patterns = patterns;
    }

    /** @throws IllegalArgumentException for a pattern that is not a regular expression */
    public static PerlRegex create(String[] regex)
    {
	Pattern[] p = new Pattern[regex.length];
	for (int i = 0; i < regex.length; i++) {
	    try {
		p[i] = Pattern.compile(translate(regex[i]));
	    } catch (PatternSyntaxException x) {
		throw new IllegalArgumentException(regex[i] + ": " + x.getDescription());
	    }
	}
	return new PerlRegex(p);
    }

    static String translate(String re)
    {
	StringBuffer sb = new StringBuffer();
	int depth = 0;
	for (int i = 0; i < re.length(); i++) {
	    char c = re.charAt(i);
	    // A backslash at the very end is not an escape and falls through to be copied as is.
	    if (c == '\\' && i + 1 < re.length()) {
		char n = re.charAt(++i);
		switch (n) {
		case 'i': sb.append(depth > 0 ? NAME_START : "[" + NAME_START + "]"); break;
		case 'I': sb.append("[^" + NAME_START + "]"); break;
		case 'c': sb.append(depth > 0 ? NAME_CHAR : "[" + NAME_CHAR + "]"); break;
		case 'C': sb.append("[^" + NAME_CHAR + "]"); break;
		default: sb.append('\\').append(n);
		}
	    } else if (c == '[') {
		depth++;
		sb.append('[');
	    } else if (c == ']') {
		// A stray ']' never takes the depth below zero.
		depth = Math.max(0, depth - 1);
		sb.append(']');
	    } else if (c == '-' && depth > 0 && i + 1 < re.length() && re.charAt(i + 1) == '[') {
		sb.append("&&[^");
		i++;
		depth++;
	    } else if ((c == '^' || c == '$') && depth == 0) {
		sb.append('\\').append(c);
	    } else {
		sb.append(c);
	    }
	}
	return sb.toString();
    }

    /** @return whether one of the expressions matches the whole of s. */
    public boolean match(String s)
    {
	// With no expressions nothing matches.
	for (int i = 0; i < patterns.length; i++)
	    if (patterns[i].matcher(s).matches())
		return true;
	return false;
    }
}
