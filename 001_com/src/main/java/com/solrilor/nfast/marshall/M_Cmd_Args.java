package com.solrilor.nfast.marshall;

/**
 * The argument block of a command; each subclass belongs to one or more command numbers.
 */
public abstract class M_Cmd_Args implements Marshallable
{
    /**
     * Variants write only their fields; the command number that selects one is checked against
     * tag, not written.
     */
    public abstract void marshall(MarshallContext c) throws MarshallTypeError;

    /**
     * The tag is the value that selects this variant; -1 means the caller gives none.
     */
    public abstract void marshall(MarshallContext c, int tag) throws MarshallTypeError;

    public abstract void printout(PrintoutContext c);
}
