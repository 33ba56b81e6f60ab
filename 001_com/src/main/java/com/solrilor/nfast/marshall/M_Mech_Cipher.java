/*
 * Abstract base for mechanism-specific cipher payloads; each subclass writes itself, can be
 * checked against an M_Mech tag, and prints itself.
 */
package com.solrilor.nfast.marshall;

public abstract class M_Mech_Cipher implements Marshallable {

    public abstract void marshall(MarshallContext ctx) throws MarshallTypeError;
    public abstract void marshall(MarshallContext ctx, int tag) throws MarshallTypeError;
    public abstract void printout(PrintoutContext ctx);
}
