package com.wm.xsd.component;

import com.wm.util.QName;

/**
 * An attribute declaration to generate.
 */
public class XSAttribute extends XSTag
{
    XSAttribute(int scope, QName name)
    {
	super(scope, name);
    }

    /**
     * A plain declaration, and the attribute wildcard that inherits this, never refers to a
     * global.
     */
    public boolean isReference()
    {
	return false;
    }
}
