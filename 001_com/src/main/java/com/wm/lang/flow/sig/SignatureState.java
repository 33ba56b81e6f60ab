package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

/**
 * The signature a flow runs under: the fields its pipeline starts with and must end with.
 */
public class SignatureState
{
    /**
     * What is given is held as given; there are no setters.
     */
    private final FlowRoot root;
    private final Namespace ns;
    private final NSSignature sig;

    public SignatureState(FlowRoot root, Namespace ns, NSSignature sig)
    {
	this.root = root;
	this.ns = ns;
	this.sig = sig;
    }

    public FlowRoot getFlowRoot()
    {
	return root;
    }

    public Namespace getNamespace()
    {
	return ns;
    }

    public NSSignature getSignature()
    {
	return sig;
    }

    /** @return the fields of the input document, none without a signature. */
    public NSField[] getInputFields()
    {
	// Without a signature or record the result is an empty array, not null.
	return fields(sig == null ? null : sig.getInput());
    }

    public NSField[] getOutputFields()
    {
	return fields(sig == null ? null : sig.getOutput());
    }

    private static NSField[] fields(NSRecord rec)
    {
	return rec == null ? new NSField[0] : rec.getFields();
    }
}
