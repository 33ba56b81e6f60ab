package com.wm.xsd.component;

/**
 * An attribute wildcard.
 */
public class XSAnyAttribute extends XSAttribute
{
    final XSWildcard wildcard;

    XSAnyAttribute(XSWildcard wildcard)
    {
	// An attribute wildcard is always local and has no name.
	super(1, null);
	this.wildcard = wildcard;
    }

    public XSWildcard getWildcard()
    {
	return wildcard;
    }
}
