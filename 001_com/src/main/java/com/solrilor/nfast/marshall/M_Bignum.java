package com.solrilor.nfast.marshall;

import java.math.BigInteger;

/**
 * A non-negative integer: a length word, the magnitude's bytes most significant first, then zero
 * padding to a word boundary. A null field is written as 0.
 */
public class M_Bignum implements Marshallable
{
    public BigInteger value;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        if (value == null || value.signum() < 0)
            throw new MarshallTypeError("Value of M_Bignum must be a non-negative number: " + value);
        // toByteArray is two's complement, so a value with its top bit set gets a leading zero
        // sign byte.
        byte[] b = value.toByteArray();
        // Only the magnitude is sent: 255 gives {0x00, 0xFF} and is written as the single byte
        // 0xFF; zero gives {0} and is written with length 0.
        int off = (b[0] == 0) ? 1 : 0;
        byte[] mag = new byte[b.length - off];
        System.arraycopy(b, off, mag, 0, mag.length);
        new M_ByteBlock(mag).marshall(c);
    }

    public static void marshallNull(MarshallContext c)
    {
        c.stuffWord(0);
    }

    public void printout(PrintoutContext c)
    {
        c.println("= 0x" + value.toString(16));
    }

    public static void printoutNull(PrintoutContext c)
    {
        c.println(" null");
    }

    public boolean equals(Object o)
    {
        return o instanceof M_Bignum && java.util.Objects.equals(value, ((M_Bignum)o).value);
    }

    public int hashCode()
    {
        return value == null ? 0 : value.hashCode();
    }

    public M_Bignum() {}

    public M_Bignum(BigInteger value)
    {
        this.value = value;
    }

    public M_Bignum(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Signum 1 reads the bytes as unsigned; an empty block reads as zero.
        value = new BigInteger(1, new M_ByteBlock(c).value);
    }
}
