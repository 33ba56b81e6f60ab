package com.solrilor.nfast.marshall;

/**
 * A handle of an SEE object; same wire form as M_Word.
 */
public class M_JObjID extends M_Word implements Marshallable
{
    public M_JObjID() {}

    public M_JObjID(long value)
    {
        super(value);
    }

    public M_JObjID(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Reads one word, as M_Word does; no fields are added.
        super(c);
    }
}
