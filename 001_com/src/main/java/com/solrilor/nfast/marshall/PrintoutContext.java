package com.solrilor.nfast.marshall;

/**
 * Builds a readable dump of a message. pushIndent starts a line with a field name and indents
 * what is printed under it by two more spaces; popIndent ends the field.
 */
public class PrintoutContext
{
    private final StringBuilder out = new StringBuilder();
    private int depth;
    private boolean lineStart = true;

    public void pushIndent(String name)
    {
        if (!lineStart) newline();
        print(name);
        depth++;
    }

    public void popIndent()
    {
        depth--;
        if (!lineStart) newline();
    }

    public void print(String s)
    {
        if (lineStart) {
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
