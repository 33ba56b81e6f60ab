package com.solrilor.nfast.marshall;

/**
 * Reads a message written by MarshallContext: 4-byte big-endian words and byte strings padded to
 * a multiple of 4.
 */
public class UnmarshallContext
{
    private final byte[] data;
    private int pos;

    public UnmarshallContext(byte[] data)
    {
        // The array is kept as given, not copied, so it must not change while reading.
        this.data = data;
    }

    /** Reads an unsigned 32-bit word. */
    public long pullWord() throws UnmarshallNoDataLeft
    {
        need(4);
        long w = 0;
        // & 0xff keeps each byte unsigned. The long keeps large words positive: ff ff ff ff reads
        // as 4294967295.
        for (int i = 0; i < 4; i++) w = (w << 8) | (data[pos++] & 0xff);
        return w;
    }

    public byte[] pullBytes(int n) throws UnmarshallNoDataLeft
    {
        if (n < 0) throw new UnmarshallNoDataLeft("Negative length " + n);
        need(n);
        byte[] b = new byte[n];
        System.arraycopy(data, pos, b, 0, n);
        pos += n;
        return b;
    }

    /** Skips the padding that follows a byte string of length len. */
    public void skipPad(int len) throws UnmarshallNoDataLeft
    {
        // Pads to the next multiple of 4: len 5 skips 3 bytes, len 8 skips none.
        int n = (4 - (len & 3)) & 3;
        need(n);
        pos += n;
    }

    private void need(int n) throws UnmarshallNoDataLeft
    {
        // Subtracting avoids the int overflow that pos + n could hit for a huge n.
        if (data.length - pos < n)
            throw new UnmarshallNoDataLeft("Need " + n + " bytes at offset " + pos
                                           + ", " + (data.length - pos) + " left");
    }
}
