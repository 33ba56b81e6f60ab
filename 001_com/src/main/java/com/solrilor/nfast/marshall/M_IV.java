package com.solrilor.nfast.marshall;

/**
 * An initialisation vector; same wire form as M_ByteBlock.
 */
public class M_IV extends M_ByteBlock implements Marshallable
{
    public M_IV() {}

    public M_IV(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Reads what M_ByteBlock reads; this type adds no fields.
        super(c);
    }
}
