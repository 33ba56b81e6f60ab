package com.wm.xsd.component;

/**
 * An element (declaration, reference or wildcard) in a sequence, with its occurrence (max -1:
 * unbounded).
 */
public class XSElementParticle
{
    final XSElement element;
    /**
     * Exactly one occurrence by default; a max of -1 means unbounded.
     */
    int minOccurs = 1;
    int maxOccurs = 1;

    XSElementParticle(XSElement element)
    {
	this.element = element;
    }

    public XSElement getElementDeclaration()
    {
	return element;
    }

    public int getMinOccurs()
    {
	return minOccurs;
    }

    public void setMinOccurs(int minOccurs)
    {
	this.minOccurs = minOccurs;
    }

    public int getMaxOccurs()
    {
	return maxOccurs;
    }

    public void setMaxOccurs(int maxOccurs)
    {
	this.maxOccurs = maxOccurs;
    }
}
