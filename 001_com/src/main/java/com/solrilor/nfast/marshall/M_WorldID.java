package com.solrilor.nfast.marshall;

/**
 * A handle of an SEE world; same wire form as M_Word.
 */
public class M_WorldID extends M_Word implements Marshallable
{
    public M_WorldID() {}

    public M_WorldID(long value)
    {
        super(value);
    }

    /**
     * Reads one word through M_Word, with no check of the handle.
     */
    public M_WorldID(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        super(c);
    }
}
