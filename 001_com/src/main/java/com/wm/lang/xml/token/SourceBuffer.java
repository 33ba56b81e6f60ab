package com.wm.lang.xml.token;

/**
 * The character data of a parsed document, held once; text nodes refer to ranges of it.
 */
public class SourceBuffer
{
    /**
     * Only ever appended to, so ranges handed out earlier stay valid for the life of the buffer.
     */
    private final StringBuilder chars = new StringBuilder();

    /** @return the index at which s was appended. */
    public int append(String s)
    {
	int start = chars.length();
	chars.append(s);
	return start;
    }

    public int length()
    {
	return chars.length();
    }

    /**
     * end is exclusive, as in StringBuilder.substring.
     */
    public String getString(int start, int end)
    {
	return chars.substring(start, end);
    }

    public void appendString(StringBuffer sb, int start, int end)
    {
	sb.append(chars, start, end);
    }
}
