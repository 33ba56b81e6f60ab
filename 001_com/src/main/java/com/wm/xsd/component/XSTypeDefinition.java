package com.wm.xsd.component;

import com.wm.util.QName;

/**
 * A type definition of a schema being generated; anonymous ones have no QName.
 */
public abstract class XSTypeDefinition
{
    /**
     * Null for an anonymous type.
     */
    QName name;

    XSTypeDefinition(QName name)
    {
	this.name = name;
    }

    public QName getQName()
    {
	return name;
    }
}
