package com.wm.soap.coder;

import com.wm.util.QName;

/**
 * What is known of the type of a value being encoded: its schema type.
 */
public class TypeInformation
{
    /**
     * This is set once and kept as given, null included.
     */
    private final QName schemaType;

    public TypeInformation(QName schemaType)
    {
	this.schemaType = schemaType;
    }

    public QName getSchemaType()
    {
	return schemaType;
    }
}
