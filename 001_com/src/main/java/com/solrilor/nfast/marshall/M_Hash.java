package com.solrilor.nfast.marshall;

import java.util.Arrays;

/**
 * A 20-byte hash, written as its bytes with no length word. value must be exactly 20 bytes long
 * to marshall.
 */
public class M_Hash implements Marshallable
{
    public byte[] value;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        // Null, or any length but 20, throws before a byte is written, because the reader takes
        // exactly 20 bytes with no length word.
        if (value == null || value.length != 20)
            throw new MarshallTypeError("Wrong length of byte array (expected 20, got "
                                        + (value == null ? "null" : "" + value.length) + ")");
        c.addBytes(value);
    }

    public void printout(PrintoutContext c)
    {
        c.print("= ");
        c.print(value);
        c.println("");
    }

    public boolean equals(Object o)
    {
        return o instanceof M_Hash && Arrays.equals(value, ((M_Hash)o).value);
    }

    public int hashCode()
    {
        // A null value hashes to 0, which agrees with equals, where two null arrays are equal.
        return Arrays.hashCode(value);
    }

    public M_Hash() {}

    public M_Hash(byte[] value)
    {
        this.value = value;
    }

    public M_Hash(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Always takes 20 bytes.
        value = c.pullBytes(20);
    }
}
