package com.wm.xsd.component;

/**
 * Element content: a sequence of particles, mixed with text or not.
 */
public class XSComplexContent extends XSContentType
{
    final XSSequence sequence;
    /**
     * False until set, so content is element-only by default.
     */
    boolean mixed;

    XSComplexContent(XSSequence sequence)
    {
	this.sequence = sequence;
    }

    public XSSequence getSequence()
    {
	return sequence;
    }

    public boolean isMixed()
    {
	return mixed;
    }

    public void setMixed(boolean mixed)
    {
	this.mixed = mixed;
    }

    public boolean isComplexContent()
    {
	return true;
    }
}
