package com.solrilor.nfast.marshall;

/**
 * The material of a key; same wire form as M_ByteBlock.
 */
public class M_KeyData extends M_ByteBlock implements Marshallable
{
    public M_KeyData() {}

    public M_KeyData(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Reads what M_ByteBlock reads; this type adds no fields.
        super(c);
    }
}
