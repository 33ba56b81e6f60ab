package com.solrilor.nfast.marshall;

/**
 * An access control list; same wire form as M_ByteBlock.
 */
public class M_ACL extends M_ByteBlock implements Marshallable
{
    public M_ACL() {}

    /**
     * Reads a length word, the bytes and the padding, as M_ByteBlock does.
     */
    public M_ACL(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        super(c);
    }
}
