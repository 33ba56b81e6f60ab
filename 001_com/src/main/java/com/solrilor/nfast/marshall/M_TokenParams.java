package com.solrilor.nfast.marshall;

/**
 * The parameters of a logical token; same wire form as M_ByteBlock.
 */
public class M_TokenParams extends M_ByteBlock implements Marshallable
{
    public M_TokenParams() {}

    /**
     * Reads the same bytes as M_ByteBlock; only the Java type differs.
     */
    public M_TokenParams(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        super(c);
    }
}
