package com.solrilor.nfast.marshall;

import java.io.ByteArrayOutputStream;

/**
 * Collects a message as bytes: 4-byte big-endian words, byte strings padded to a multiple of 4,
 * and back-patching of a word written earlier (getPos/pushWordAtPos).
 */
public class MarshallContext
{
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] patched;

    /** Writes the low 32 bits of w. */
    public void stuffWord(long w)
    {
        // Most significant byte first: 0x01020304 goes out as 01 02 03 04, and bits above 32 are
        // dropped.
        out.write((int)(w >>> 24));
        out.write((int)(w >>> 16));
        out.write((int)(w >>> 8));
        out.write((int)w);
    }

    public void addBytes(byte[] b)
    {
        out.write(b, 0, b.length);
    }

    /** Writes n zero bytes. */
    public void pad(int n)
    {
        for (int i = 0; i < n; i++) out.write(0);
    }

    /** The number of bytes written so far. */
    public int getPos()
    {
        return out.size();
    }

    /** Overwrites the word at byte offset pos, which must have been written already. */
    public void pushWordAtPos(long w, int pos)
    {
        // Copies the whole buffer and writes it back, so each call costs the full message length.
        byte[] b = getBytes();
        // pos must lie from 0 to getPos() - 4; otherwise the array access throws.
        b[pos] = (byte)(w >>> 24);
        b[pos + 1] = (byte)(w >>> 16);
        b[pos + 2] = (byte)(w >>> 8);
        b[pos + 3] = (byte)w;
        out.reset();
        out.write(b, 0, b.length);
    }

    /** The message written so far. */
    public byte[] getBytes()
    {
        return out.toByteArray();
    }
}
