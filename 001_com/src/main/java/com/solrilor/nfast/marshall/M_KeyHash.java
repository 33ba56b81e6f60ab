package com.solrilor.nfast.marshall;

/**
 * The hash of a key; same wire form as M_Hash.
 */
public class M_KeyHash extends M_Hash implements Marshallable
{
    public M_KeyHash() {}

    public M_KeyHash(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Reads exactly 20 bytes, as M_Hash does; no fields are added.
        super(c);
    }
}
