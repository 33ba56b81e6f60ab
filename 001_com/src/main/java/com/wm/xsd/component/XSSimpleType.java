package com.wm.xsd.component;

import com.wm.lang.schema.SimpleType;
import com.wm.util.QName;

/**
 * A simple type to generate from a simple type of the schema layer.
 */
public class XSSimpleType extends XSTypeDefinition
{
    final SimpleType type;
    /**
     * False unless set.
     */
    boolean fromSimpleContent;

    XSSimpleType(QName name, SimpleType type)
    {
	super(name);
	this.type = type;
    }

    public SimpleType getSimpleType()
    {
	return type;
    }

    /** @return whether the type is the text of a complex type (written inside it). */
    public boolean isFromSimpleContent()
    {
	return fromSimpleContent;
    }

    public void setFromSimpleContent(boolean b)
    {
	fromSimpleContent = b;
    }
}
