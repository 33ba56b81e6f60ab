/*
 * Carries a list of reasons for a CrossModule status. marshall writes the count as one word
 * followed by each reason in order. The unmarshalling constructor reads the count and then that
 * many reasons, so the two must stay in step. Unmarshalling always builds a non-null array, so a
 * list marshalled from null comes back empty.
 */
package com.solrilor.nfast.marshall;

public class M_Status_ErrorInfo_CrossModule
extends M_Status_ErrorInfo
implements Marshallable {
    public M_CrossModuleReason[] reasons;

    public void marshall(MarshallContext context)
	throws MarshallTypeError
    {
	marshall(context, -1);
    }

    public void marshall(MarshallContext context, int atag)
	throws MarshallTypeError
    {
	// check tag
	if (atag != -1)
	    if (atag != M_Status.CrossModule)
		throw new MarshallTypeError("In M_Status_ErrorInfo_CrossModule"
	    + " tag not legal value: " + atag);

	// A null array counts as 0 reasons, so only the word 0 is written.
	int n_reasons = reasons == null ? 0 : reasons.length;
	context.stuffWord(n_reasons);

	for (int i_i = 0; i_i < n_reasons; i_i++) {
	    if (reasons == null) { throw new MarshallTypeError("Member "
		+ i_i + " of field reasons of M_Status_ErrorInfo_CrossModule may not be null");
	    }
	    reasons[i_i].marshall(context);
	}
    }

    public void printout(PrintoutContext pc) {
	int n_reasons = reasons == null ? 0 : reasons.length;
	pc.println(".n_reasons= " + n_reasons);
	for (int i_i = 0; i_i < n_reasons; i_i++) {
	    pc.pushIndent(".reasons[" + i_i + "]");
	    reasons[i_i].printout(pc);
	    pc.popIndent();
	}
    }

    public boolean equals(Object otharg) {
	if (!(otharg instanceof M_Status_ErrorInfo_CrossModule))
	    return false;
	M_Status_ErrorInfo_CrossModule other = (M_Status_ErrorInfo_CrossModule)otharg;

	if (reasons == null) {
	    if (other.reasons != null) return false;
	} else {
	    if (other.reasons == null) return false;
	    if (reasons.length != other.reasons.length) return false;
	    for (int i_i = 0; i_i < reasons.length; i_i++) {
		if (reasons[i_i].equals(other.reasons[i_i]) == false)
		    return false;
	    }
	}

	return true;
    }

    public int hashCode() {
	long hc = 0;
	if (reasons == null) {
	    hc = 0;
	} else {
	    for (int i_i = 0; i_i < reasons.length; i_i++) {
		// The hash folds in each reason in order, so the same reasons in another order usually
		// hash differently; a null array and an empty array both hash to 0.
		hc = 31 * hc + reasons[i_i].hashCode();
	    }
	}
	return (int)hc;
    }
    // Constructors
    public M_Status_ErrorInfo_CrossModule() {}

    public M_Status_ErrorInfo_CrossModule(UnmarshallContext context)
	throws UnmarshallNoDataLeft, MarshallTypeError
    {
	// The count word is narrowed to int and used directly as the array size; a count of 3 reads
	// exactly three reasons from the context.
	int n_reasons = (int)context.pullWord();
	reasons = new M_CrossModuleReason[n_reasons];
	for (int i_i = 0; i_i < n_reasons; i_i++) {
	    reasons[i_i] = new M_CrossModuleReason(context);
	}
    }

}
