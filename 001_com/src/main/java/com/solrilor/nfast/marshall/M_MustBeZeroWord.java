package com.solrilor.nfast.marshall;

/**
 * A reserved word that must be 0 on the wire.
 */
public class M_MustBeZeroWord extends M_Word implements Marshallable
{
    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        // Non-zero is rejected on both write and read, so a decoded value is always 0.
        if (value != 0) throw new MarshallTypeError("M_MustBeZeroWord is not zero: " + value);
        c.stuffWord(0);
    }

    public M_MustBeZeroWord() {}

    public M_MustBeZeroWord(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        super(c);
        if (value != 0) throw new MarshallTypeError("M_MustBeZeroWord is not zero: " + value);
    }
}
