/*
 * A word value whose printout shows only " present" in place of the number; construction and
 * marshalling come from M_Word.
 */
package com.solrilor.nfast.marshall;

public class M_Tag
extends M_Word
implements Marshallable {
    public void printout(PrintoutContext pc) {
	pc.println(" present");
    }

    // Constructors
    public M_Tag() {}

    public M_Tag(UnmarshallContext context)
	throws UnmarshallNoDataLeft, MarshallTypeError
    {
	super(context);
    }

    public M_Tag(long x) { super(x); }
}
