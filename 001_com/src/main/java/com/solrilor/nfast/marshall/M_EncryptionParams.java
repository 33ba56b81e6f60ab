package com.solrilor.nfast.marshall;

/**
 * The encryption parameters of an SEE world; same wire form as M_ByteBlock.
 */
public class M_EncryptionParams extends M_ByteBlock implements Marshallable
{
    public M_EncryptionParams() {}

    public M_EncryptionParams(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Reads what M_ByteBlock reads; this type adds no fields.
        super(c);
    }
}
