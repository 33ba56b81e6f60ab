package com.solrilor.nfast.marshall;

/**
 * A module number; same wire form as M_Word.
 */
public class M_ModuleID extends M_Word implements Marshallable
{
    public M_ModuleID() {}

    public M_ModuleID(long value)
    {
        super(value);
    }

    public M_ModuleID(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Reads one word, as M_Word does; no fields are added.
        super(c);
    }
}
