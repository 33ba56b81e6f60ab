package com.wm.lang.wsdl;

import com.wm.util.QName;

/**
 * A part of a message: its name and the element or type its content is.
 */
public class Part extends WSDComponent
{
    final String name;
    final QName element;
    final QName type;

    /**
     * element and type may both be set. PartExp records an error for that but still creates the
     * part.
     */
    Part(String name, QName element, QName type)
    {
	this.name = name;
	this.element = element;
	this.type = type;
    }

    public static Part create(String name, QName element, QName type)
    {
	return new Part(name, element, type);
    }

    public String getName()
    {
	return name;
    }

    public QName getElement()
    {
	return element;
    }

    public QName getType()
    {
	return type;
    }

    public QName getQName()
    {
	// A part is identified by its plain name within its message, so it has no QName.
	return null;
    }

    public boolean hasQName()
    {
	return false;
    }

    public int getComponentType()
    {
	return PART;
    }
}
