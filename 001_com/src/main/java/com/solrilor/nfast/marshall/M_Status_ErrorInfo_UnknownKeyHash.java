/*
 * Carries the key hash for an UnknownKeyHash status: marshall writes it, the unmarshalling
 * constructor reads it, and printout shows it under .hk.
 */
package com.solrilor.nfast.marshall;

public class M_Status_ErrorInfo_UnknownKeyHash
extends M_Status_ErrorInfo
implements Marshallable {
    public M_KeyHash hk;

    public void marshall(MarshallContext context)
	throws MarshallTypeError
    {
	marshall(context, -1);
    }

    /**
     * A tag of -1 skips the check; any other tag must be M_Status.UnknownKeyHash (37), or
     * MarshallTypeError is thrown.
     */
    public void marshall(MarshallContext context, int atag)
	throws MarshallTypeError
    {
	// check tag
	if (atag != -1)
	    if (atag != M_Status.UnknownKeyHash)
		throw new MarshallTypeError("In M_Status_ErrorInfo_UnknownKeyHash"
	    + " tag not legal value: " + atag);

	// Unlike the M_Word fields in this package, hk is given no null marshalling form here, so a
	// null hk is rejected with MarshallTypeError instead of being written.
	if (hk == null) { throw new MarshallTypeError("Field hk of M_Status_ErrorInfo_UnknownKeyHash may not be null");}
	hk.marshall(context);
    }

    public void printout(PrintoutContext pc) {
	pc.pushIndent(".hk");
	hk.printout(pc);
	pc.popIndent();
    }

    public boolean equals(Object otharg) {
	if (!(otharg instanceof M_Status_ErrorInfo_UnknownKeyHash))
	    return false;
	M_Status_ErrorInfo_UnknownKeyHash other = (M_Status_ErrorInfo_UnknownKeyHash)otharg;

	if (hk == null) {
	    if (other.hk != null) return false;
	} else {
	    if (hk.equals(other.hk) == false) return false;
	}

	return true;
    }

    public int hashCode() {
	long hc = 0;
	hc = 31 * hc + ( hk == null ? 0 : hk.hashCode());
	return (int)hc;
    }
    // Constructors
    public M_Status_ErrorInfo_UnknownKeyHash() {}

    public M_Status_ErrorInfo_UnknownKeyHash(UnmarshallContext context)
	throws UnmarshallNoDataLeft, MarshallTypeError
    {
	hk = new M_KeyHash(context);
    }

}
