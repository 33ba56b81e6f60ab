package com.wm.xsd.component;

/**
 * Text content of a simple type, with attributes.
 */
public class XSSimpleContent extends XSContentType
{
    final XSSimpleType type;

    XSSimpleContent(XSSimpleType type)
    {
	this.type = type;
    }

    public XSSimpleType getSimpleType()
    {
	return type;
    }

    /**
     * Simple content never holds element children.
     */
    public boolean isComplexContent()
    {
	return false;
    }
}
