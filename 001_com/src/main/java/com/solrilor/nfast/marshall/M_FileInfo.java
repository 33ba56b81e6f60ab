package com.solrilor.nfast.marshall;

/**
 * The description of a file on a token; same wire form as M_ByteBlock.
 */
public class M_FileInfo extends M_ByteBlock implements Marshallable
{
    public M_FileInfo() {}

    public M_FileInfo(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Reads what M_ByteBlock reads; this type adds no fields.
        super(c);
    }
}
