package com.wm.xsd.component;

import java.util.Vector;

/**
 * The content of a complex type, with its attribute declarations.
 */
public abstract class XSContentType
{
    /**
     * Attributes are kept in the order added, duplicates included.
     */
    Vector attributes = new Vector();

    public void addAttributeDeclaration(XSAttribute attribute)
    {
	attributes.addElement(attribute);
    }

    public XSAttribute[] getAttributeDeclarations()
    {
	// Returns a new array, so changing it leaves the content untouched.
	XSAttribute[] a = new XSAttribute[attributes.size()];
	attributes.copyInto(a);
	return a;
    }

    public abstract boolean isComplexContent();
}
