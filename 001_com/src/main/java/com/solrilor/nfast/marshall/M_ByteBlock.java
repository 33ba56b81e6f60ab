package com.solrilor.nfast.marshall;

import java.util.Arrays;

/**
 * A counted byte string: a length word, the bytes, then zero padding to a word boundary. A null
 * field is written as the empty string.
 */
public class M_ByteBlock implements Marshallable
{
    public byte[] value;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        if (value == null) throw new MarshallTypeError("Value of M_ByteBlock may not be null");
        c.stuffWord(value.length);
        c.addBytes(value);
        // Pads to a multiple of 4: length 5 adds 3 zero bytes for 12 in all; length 8 adds none.
        c.pad((4 - (value.length & 3)) & 3);
    }

    public static void marshallNull(MarshallContext c)
    {
        // Writes the same bytes as an empty block, so a null field reads back as an empty array.
        c.stuffWord(0);
    }

    public void printout(PrintoutContext c)
    {
        c.print("= ");
        c.print(value);
        c.println("");
    }

    public static void printoutNull(PrintoutContext c)
    {
        c.println(" null");
    }

    public boolean equals(Object o)
    {
        return o instanceof M_ByteBlock && Arrays.equals(value, ((M_ByteBlock)o).value);
    }

    public int hashCode()
    {
        return Arrays.hashCode(value);
    }

    public M_ByteBlock() {}

    public M_ByteBlock(byte[] value)
    {
        this.value = value;
    }

    public M_ByteBlock(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        int n = (int)c.pullWord();
        value = c.pullBytes(n);
        // skipPad takes the unpadded length, so it skips the same padding marshall wrote.
        c.skipPad(n);
    }
}
