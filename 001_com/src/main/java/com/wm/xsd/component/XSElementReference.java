package com.wm.xsd.component;

import com.wm.util.QName;

/**
 * A use of a global element declaration.
 */
public class XSElementReference extends XSElement
{
    XSElementReference(QName name)
    {
	// A reference is always local (scope 1) whatever the global it names.
	super(1, name);
    }

    public boolean isReference()
    {
	return true;
    }
}
