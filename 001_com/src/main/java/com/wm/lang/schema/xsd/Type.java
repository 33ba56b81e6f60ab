package com.wm.lang.schema.xsd;

import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;

/**
 * A global type definition met in the first pass: its name, its definition and whether it is
 * simple (1) or complex (2).
 */
public class Type
{
    private final QName name;
    private final ElementNode definition;
    /**
     * Stays 0 until setAbstractionType is called. TypeRefs treats every value other than
     * ContentType.COMPLEX as a simple type.
     */
    private int abstractionType;

    public Type(QName name, ElementNode definition)
    {
	this.name = name;
	this.definition = definition;
    }

    public QName getName()
    {
	return name;
    }

    public ElementNode getDefinition()
    {
	return definition;
    }

    public int getAbstractionType()
    {
	return abstractionType;
    }

    public void setAbstractionType(int abstractionType)
    {
	this.abstractionType = abstractionType;
    }
}
