package com.solrilor.nfast.marshall;

/**
 * A pass phrase; same wire form as M_ByteBlock.
 */
public class M_PIN extends M_ByteBlock implements Marshallable
{
    public M_PIN() {}

    /**
     * Reads the same bytes as M_ByteBlock; only the type marks it as a pass phrase.
     */
    public M_PIN(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        super(c);
    }
}
