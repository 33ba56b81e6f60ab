package com.wm.xsd.component;

import com.wm.util.QName;

/**
 * A type named by its QName, defined elsewhere.
 */
public class XSTypeReference extends XSTypeDefinition
{
    /**
     * Refers to a type by name only; the definition is not held here.
     */
    XSTypeReference(QName name)
    {
	super(name);
    }
}
