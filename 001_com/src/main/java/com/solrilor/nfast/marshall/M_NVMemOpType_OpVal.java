package com.solrilor.nfast.marshall;

/**
 * Base of the value of a non-volatile memory operation, chosen by the operation.
 */
public abstract class M_NVMemOpType_OpVal implements Marshallable
{
    /**
     * In each variant shown, this form passes tag -1, so no operation check runs.
     */
    public abstract void marshall(MarshallContext c) throws MarshallTypeError;

    /**
     * The tag is the value that selects this variant; -1 means the caller gives none.
     */
    public abstract void marshall(MarshallContext c, int tag) throws MarshallTypeError;

    public abstract void printout(PrintoutContext c);
}
