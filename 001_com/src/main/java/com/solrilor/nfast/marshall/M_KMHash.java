package com.solrilor.nfast.marshall;

/**
 * The hash of a module key; same wire form as M_Hash.
 */
public class M_KMHash extends M_Hash implements Marshallable
{
    public M_KMHash() {}

    public M_KMHash(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Reads exactly 20 bytes, as M_Hash does; no fields are added.
        super(c);
    }
}
