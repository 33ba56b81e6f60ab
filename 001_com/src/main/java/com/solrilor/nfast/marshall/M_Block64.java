package com.solrilor.nfast.marshall;

import java.util.Arrays;

/**
 * An 8-byte block, written as its bytes with no length word. value must be exactly 8 bytes long
 * to marshall.
 */
public class M_Block64 implements Marshallable
{
    public byte[] value;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        // With no length word, any other length would shift every field written after this one.
        if (value == null || value.length != 8)
            throw new MarshallTypeError("Wrong length of byte array (expected 8, got "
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
        return o instanceof M_Block64 && Arrays.equals(value, ((M_Block64)o).value);
    }

    public int hashCode()
    {
        // A null value hashes to 0, matching equals, which treats two null values as equal.
        return Arrays.hashCode(value);
    }

    public M_Block64() {}

    public M_Block64(byte[] value)
    {
        this.value = value;
    }

    public M_Block64(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Exactly 8 bytes with no padding, since 8 is already a whole number of 4-byte words.
        value = c.pullBytes(8);
    }
}
