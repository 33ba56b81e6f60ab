package com.solrilor.nfast.marshall;

/**
 * Base of the blob key of MakeBlob, chosen by the blob format.
 */
public abstract class M_BlobFormat_MkBlobParams implements Marshallable
{
    /**
     * Variants write only their fields; the format value that selects one is not written by them.
     */
    public abstract void marshall(MarshallContext c) throws MarshallTypeError;

    /**
     * The tag is the value that selects this variant; -1 means the caller gives none.
     */
    public abstract void marshall(MarshallContext c, int tag) throws MarshallTypeError;

    public abstract void printout(PrintoutContext c);
}
