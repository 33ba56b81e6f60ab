package com.solrilor.nfast.marshall;

import java.nio.charset.StandardCharsets;

/**
 * A counted ASCII string, with the wire form of M_ByteBlock.
 */
public class M_ASCIIString implements Marshallable
{
    public String value;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        if (value == null) throw new MarshallTypeError("Value of M_ASCIIString may not be null");
        // getBytes writes each character outside ASCII as '?' instead of rejecting it.
        new M_ByteBlock(value.getBytes(StandardCharsets.US_ASCII)).marshall(c);
    }

    public static void marshallNull(MarshallContext c)
    {
        // Writes the same bytes as an empty string, so a null value reads back as "".
        c.stuffWord(0);
    }

    public void printout(PrintoutContext c)
    {
        c.println("= \"" + value + "\"");
    }

    public static void printoutNull(PrintoutContext c)
    {
        c.println(" null");
    }

    public boolean equals(Object o)
    {
        return o instanceof M_ASCIIString && java.util.Objects.equals(value, ((M_ASCIIString)o).value);
    }

    public int hashCode()
    {
        return value == null ? 0 : value.hashCode();
    }

    public M_ASCIIString() {}

    public M_ASCIIString(String value)
    {
        this.value = value;
    }

    public M_ASCIIString(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Bytes above 0x7F decode to the replacement character U+FFFD.
        value = new String(new M_ByteBlock(c).value, StandardCharsets.US_ASCII);
    }
}
