package com.solrilor.nfast.marshall;

/**
 * A value of the message layer: it writes itself to a MarshallContext and dumps itself to a
 * PrintoutContext; each type reads itself back through its UnmarshallContext constructor.
 */
public interface Marshallable
{
    /**
     * Must write, byte for byte, what the type's UnmarshallContext constructor reads.
     */
    void marshall(MarshallContext cx) throws MarshallTypeError;

    void printout(PrintoutContext cx);
}
