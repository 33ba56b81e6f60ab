package com.solrilor.nfast.marshall;

/**
 * Builds a readable dump of a message. A field name (text starting with '.') starts a line; a
 * value printed right after it stays on that line. pushIndent prints a field name and indents
 * what is printed under it by two more spaces; popIndent ends the field.
 */
public class PrintoutContext
{
    private final StringBuilder out = new StringBuilder();
    private int depth;
    private boolean lineStart = true;

    public void pushIndent(String name)
    {
        print(name);
        depth++;
    }

    public void popIndent()
    {
        depth--;
        // Ends a pending line so the next field starts on its own line.
        if (!lineStart) newline();
    }

    public void print(String s)
    {
        // A field name after other text starts a new line. Other text stays on the line, which is
        // how "= 5" lands beside ".offset".
        if (!lineStart && s.startsWith(".")) newline();
        if (lineStart) {
            // The indent is added when a line's first text is printed, so the depth at that moment
            // counts.
            for (int i = 0; i < depth; i++) out.append("  ");
            lineStart = false;
        }
        out.append(s);
    }

    public void print(long v)
    {
        print(Long.toString(v));
    }

    /** Prints the bytes in hex. */
    public void print(byte[] b)
    {
        StringBuilder sb = new StringBuilder();
        // Two lower-case hex digits per byte; the byte -1 prints as ff.
        for (int i = 0; i < b.length; i++) sb.append(String.format("%02x", b[i] & 0xff));
        print(sb.toString());
    }

    public void println(String s)
    {
        print(s);
        newline();
    }

    private void newline()
    {
        out.append('\n');
        lineStart = true;
    }

    /** The dump so far. */
    public String toString()
    {
        return out.toString();
    }
}
