package com.solrilor.nfast.marshall;

/**
 * Application data stored with a key; same wire form as M_ByteBlock.
 */
public class M_AppData extends M_ByteBlock implements Marshallable
{
    public M_AppData() {}

    /**
     * Reads a length word, the bytes and the padding, as M_ByteBlock does.
     */
    public M_AppData(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        super(c);
    }
}
