package com.solrilor.nfast.marshall;

/**
 * What a module tells about an opened channel; same wire form as M_ByteBlock.
 */
public class M_ChannelOpenInfo extends M_ByteBlock implements Marshallable
{
    public M_ChannelOpenInfo() {}

    /**
     * Reads a length word, the bytes and the padding, as M_ByteBlock does.
     */
    public M_ChannelOpenInfo(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        super(c);
    }
}
