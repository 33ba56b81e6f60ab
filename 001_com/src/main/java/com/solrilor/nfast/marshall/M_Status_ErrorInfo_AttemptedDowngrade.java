/*
 * Carries two word values for an AttemptedDowngrade status, oldvsn and newvsn, always handled in
 * that fixed order. The unmarshalling constructor reads oldvsn then newvsn, marshall writes them
 * the same way, and printout lists them the same way. Either field may be null: marshall and
 * printout then emit the M_Word null form instead of failing, while equals and hashCode treat null
 * as a value of its own.
 */
package com.solrilor.nfast.marshall;

public class M_Status_ErrorInfo_AttemptedDowngrade
extends M_Status_ErrorInfo
implements Marshallable {
    public M_Word oldvsn;

    public M_Word newvsn;

    public void marshall(MarshallContext context)
	throws MarshallTypeError
    {
	marshall(context, -1);
    }

    /**
     * A tag of -1 skips the check. Any other tag must equal M_Status.AttemptedDowngrade (50),
     * otherwise MarshallTypeError is thrown before any field is written.
     */
    public void marshall(MarshallContext context, int atag)
	throws MarshallTypeError
    {
	// check tag
	if (atag != -1)
	    if (atag != M_Status.AttemptedDowngrade)
		throw new MarshallTypeError("In M_Status_ErrorInfo_AttemptedDowngrade"
	    + " tag not legal value: " + atag);

	if (oldvsn == null)
	    M_Word.marshallNull(context);
	else
	    oldvsn.marshall(context);

	if (newvsn == null)
	    M_Word.marshallNull(context);
	else
	    newvsn.marshall(context);
    }

    public void printout(PrintoutContext pc) {
	pc.pushIndent(".oldvsn");
	if (oldvsn == null)
	    M_Word.printoutNull(pc);
	else
	    oldvsn.printout(pc);
	pc.popIndent();
	pc.pushIndent(".newvsn");
	if (newvsn == null)
	    M_Word.printoutNull(pc);
	else
	    newvsn.printout(pc);
	pc.popIndent();
    }

    public boolean equals(Object otharg) {
	if (!(otharg instanceof M_Status_ErrorInfo_AttemptedDowngrade))
	    return false;
	M_Status_ErrorInfo_AttemptedDowngrade other = (M_Status_ErrorInfo_AttemptedDowngrade)otharg;

	if (oldvsn == null) {
	    if (other.oldvsn != null) return false;
	} else {
	    if (oldvsn.equals(other.oldvsn) == false) return false;
	}

	if (newvsn == null) {
	    if (other.newvsn != null) return false;
	} else {
	    if (newvsn.equals(other.newvsn) == false) return false;
	}

	return true;
    }

    public int hashCode() {
	long hc = 0;
	hc = 31 * hc + ( oldvsn == null ? 0 : oldvsn.hashCode());
	hc = 31 * hc + ( newvsn == null ? 0 : newvsn.hashCode());
	return (int)hc;
    }
    // Constructors
    public M_Status_ErrorInfo_AttemptedDowngrade() {}

    public M_Status_ErrorInfo_AttemptedDowngrade(UnmarshallContext context)
	throws UnmarshallNoDataLeft, MarshallTypeError
    {
	oldvsn = new M_Word(context);
	newvsn = new M_Word(context);
    }

}
