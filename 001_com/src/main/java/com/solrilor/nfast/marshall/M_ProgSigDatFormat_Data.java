package com.solrilor.nfast.marshall;

/**
 * Base of the body of programming signed data, chosen by its format.
 */
public abstract class M_ProgSigDatFormat_Data implements Marshallable
{
    /**
     * Marshallable needs the tagless form; the tagged form lets a variant reject a tag it does not
     * serve.
     */
    public abstract void marshall(MarshallContext c) throws MarshallTypeError;

    /**
     * The tag is the value that selects this variant; -1 means the caller gives none.
     */
    public abstract void marshall(MarshallContext c, int tag) throws MarshallTypeError;

    public abstract void printout(PrintoutContext c);
}
