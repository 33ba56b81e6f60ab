package com.wm.xsd.component;

/**
 * An element wildcard in a sequence.
 */
public class XSAny extends XSElement
{
    final XSWildcard wildcard;

    XSAny(XSWildcard wildcard)
    {
	// A wildcard is always local and has no name.
	super(1, null);
	this.wildcard = wildcard;
    }

    public XSWildcard getWildcard()
    {
	return wildcard;
    }
}
