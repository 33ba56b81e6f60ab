package com.solrilor.nfast.marshall;

/**
 * The certificates that authorise a command; same wire form as M_ByteBlock.
 */
public class M_CertificateList extends M_ByteBlock implements Marshallable
{
    public M_CertificateList() {}

    /**
     * Reads a length word, the bytes and the padding, as M_ByteBlock does.
     */
    public M_CertificateList(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        super(c);
    }
}
