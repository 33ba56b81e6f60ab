package COM.velderia.api.client.adl;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Splits the list text of a pre-version-3 configuration file into its elements. Elements are
 * separated by white space; an element is a word, a text in braces (braces nest, the text is taken
 * as it is) or a text in double quotes (backslash escapes are resolved, as they are in words).
 */
class ADLPreV3ListParser {
    private final Vector elements = new Vector();

    public ADLPreV3ListParser(String s) {
        int i = 0, n = s.length();
        while (true) {
            while (i < n && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            if (i >= n) {
                break;
            }
            char c = s.charAt(i);
            StringBuffer element = new StringBuffer();
            if (c == '{') {
                int depth = 1;
                // start is just past the "{". depth counts nesting, so "{a {b} c}" yields "a {b}
                // c".
                int start = ++i;
                while (i < n && depth > 0) {
                    char d = s.charAt(i);
                    // A backslash skips the next character, so "\}" does not close the braces. The
                    // backslash itself stays in the text.
                    if (d == '\\' && i + 1 < n) {
                        i++;
                    } else if (d == '{') {
                        depth++;
                    } else if (d == '}') {
                        depth--;
                    }
                    i++;
                }
                if (depth > 0) {
                    throw new ADLPreV3ParseException(ADLRock.msg("ADLPreV3ListParser.unmatchedOpenBrace"));
                }
                // i is one past the closing brace, so i - 1 leaves it out.
                element.append(s, start, i - 1);
                // A closing brace must be followed by white space or the end. "{a}b" is an error.
                if (i < n && !Character.isWhitespace(s.charAt(i))) {
                    throw new ADLPreV3ParseException(ADLRock.msg("ADLPreV3ListParser.unexpectedNonSpace",
                                                                String.valueOf(s.charAt(i))));
                }
            } else if (c == '"') {
                i++;
                while (i < n && s.charAt(i) != '"') {
                    // In quotes, escapes are resolved, so "\"" puts a quote into the element
                    // instead of ending it.
                    i = unescape(s, i, element);
                }
                // The end of input was reached with no closing quote.
                if (i >= n) {
                    throw new ADLPreV3ParseException(ADLRock.msg("ADLPreV3ListParser.unmatchedOpenQuote"));
                }
                i++;
                if (i < n && !Character.isWhitespace(s.charAt(i))) {
                    throw new ADLPreV3ParseException(ADLRock.msg("ADLPreV3ListParser.unexpectedNonSpaceAfterQuotes",
                                                                String.valueOf(s.charAt(i))));
                }
            } else {
                while (i < n && !Character.isWhitespace(s.charAt(i))) {
                    i = unescape(s, i, element);
                }
            }
            elements.addElement(element.toString());
        }
    }

    // Appends the character at i (resolving a backslash escape); returns the next position.
    private static int unescape(String s, int i, StringBuffer out) {
        char c = s.charAt(i);
        // A lone backslash at the very end is kept as it is.
        if (c != '\\' || i + 1 >= s.length()) {
            out.append(c);
            return i + 1;
        }
        char e = s.charAt(i + 1);
        switch (e) {
            case 'n': out.append('\n'); break;
            case 't': out.append('\t'); break;
            case 'r': out.append('\r'); break;
            // An unknown escape drops the backslash, so "\{" gives "{" and "\\" gives "\".
            default: out.append(e); break;
        }
        return i + 2;
    }

    public Enumeration elements() {
        return elements.elements();
    }

    public int size() {
        return elements.size();
    }

    /**
     * Appends a value as one list element: as it is if it holds no white space or special
     * characters, in braces if its braces balance, else with the special characters escaped.
     */
    public static void list(String value, StringBuffer buf) {
        if (value.length() == 0) {
            // An empty value is written as "{}" so that reading it back still gives one, empty,
            // element.
            buf.append("{}");
            return;
        }
        boolean plain = true;
        int depth = 0;
        boolean balanced = true;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isWhitespace(c) || c == '{' || c == '}' || c == '"' || c == '\\') {
                plain = false;
            }
            if (c == '{') {
                // A "}" before its "{" makes the value unbalanced even if the counts match later,
                // as in "}{".
                depth++;
            } else if (c == '}' && --depth < 0) {
                balanced = false;
            } else if (c == '\\') {
                // In braces a backslash would hide the next character from the depth count, for
                // example the closing brace. Any backslash therefore forces the escaped form.
                balanced = false;
            }
        }
        if (plain) {
            buf.append(value);
        } else if (balanced && depth == 0) {
            // Brace text is read back as it is, so the value round-trips unchanged.
            buf.append('{').append(value).append('}');
        } else {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '\n') {
                    // unescape reads "\n" back as a newline.
                    buf.append("\\n");
                } else {
                    if (Character.isWhitespace(c) || c == '{' || c == '}' || c == '"' || c == '\\') {
                        // Escaping keeps the value a single word, because unescape consumes the
                        // backslash and its character together. For example, "a b}" is written as
                        // "a\ b\}".
                        buf.append('\\');
                    }
                    buf.append(c);
                }
            }
        }
    }
}
