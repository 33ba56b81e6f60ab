package com.solrilor.nfast.marshall;

/**
 * A challenge nonce; same wire form as M_ByteBlock.
 */
public class M_Nonce extends M_ByteBlock implements Marshallable
{
    public M_Nonce() {}

    /**
     * Reads exactly what M_ByteBlock reads and adds no check of its own.
     */
    public M_Nonce(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        super(c);
    }
}
