package com.solrilor.nfast.marshall;

/**
 * The name of a non-volatile memory file; same wire form as M_ByteBlock.
 */
public class M_FileID extends M_ByteBlock implements Marshallable
{
    public M_FileID() {}

    public M_FileID(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Reads what M_ByteBlock reads; this type adds no fields.
        super(c);
    }
}
