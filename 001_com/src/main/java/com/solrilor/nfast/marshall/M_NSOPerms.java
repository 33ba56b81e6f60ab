package com.solrilor.nfast.marshall;

/**
 * The permission bits of the security officer; same wire form as M_Word.
 */
public class M_NSOPerms extends M_Word implements Marshallable
{
    public M_NSOPerms() {}

    public M_NSOPerms(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Reads one word, as M_Word does; no fields are added.
        super(c);
    }
}
