package com.solrilor.nfast.marshall;

/**
 * An unsigned 32-bit word; the base of the identifier types. A null field is written as 0.
 */
public class M_Word implements Marshallable
{
    /**
     * Held as a long, but only the low 32 bits go on the wire. 0x100000005 is written as 5, and
     * reads give 0 to 4294967295.
     */
    public long value;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        c.stuffWord(value);
    }

    /**
     * A null field reads back as a word of value 0, not as null.
     */
    public static void marshallNull(MarshallContext c)
    {
        c.stuffWord(0);
    }

    public void printout(PrintoutContext c)
    {
        c.println("= " + value);
    }

    public static void printoutNull(PrintoutContext c)
    {
        c.println(" null");
    }

    public boolean equals(Object o)
    {
        return o instanceof M_Word && ((M_Word)o).value == value;
    }

    public int hashCode()
    {
        // The cast truncates, but equal values always give equal hashes.
        return (int)value;
    }

    public M_Word() {}

    public M_Word(long value)
    {
        this.value = value;
    }

    public M_Word(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        value = c.pullWord();
    }
}
