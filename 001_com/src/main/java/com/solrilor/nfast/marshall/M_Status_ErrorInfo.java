/*
 * Abstract base for the details attached to a status; each subclass marshalls its own fields,
 * optionally checked against a status tag, and prints them.
 */
package com.solrilor.nfast.marshall;

public abstract class M_Status_ErrorInfo
implements Marshallable
{
    public abstract void marshall(MarshallContext context)
	throws MarshallTypeError;

    public abstract void marshall(MarshallContext context, int tag)
	throws MarshallTypeError;

    public abstract void printout(PrintoutContext context);
}
