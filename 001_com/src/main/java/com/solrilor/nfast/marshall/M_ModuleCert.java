package com.solrilor.nfast.marshall;

/**
 * A certificate signed by a module; same wire form as M_ByteBlock.
 */
public class M_ModuleCert extends M_ByteBlock implements Marshallable
{
    public M_ModuleCert() {}

    public M_ModuleCert(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Reads what M_ByteBlock reads; this type adds no fields.
        super(c);
    }
}
