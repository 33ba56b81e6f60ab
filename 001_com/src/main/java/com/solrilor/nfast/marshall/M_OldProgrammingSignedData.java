package com.solrilor.nfast.marshall;

/**
 * The chunks of old-format programming signed data; same wire form as M_ByteBlock.
 */
public class M_OldProgrammingSignedData extends M_ByteBlock implements Marshallable
{
    public M_OldProgrammingSignedData() {}

    /**
     * Adds nothing to M_ByteBlock's reading; only the Java type differs.
     */
    public M_OldProgrammingSignedData(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        super(c);
    }
}
