package com.solrilor.nfast.marshall;

/**
 * A key handle; same wire form as M_Word.
 */
public class M_KeyID extends M_Word implements Marshallable
{
    public M_KeyID() {}

    public M_KeyID(long value)
    {
        super(value);
    }

    public M_KeyID(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Reads one word, as M_Word does; no fields are added.
        super(c);
    }
}
