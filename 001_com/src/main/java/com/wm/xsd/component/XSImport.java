package com.wm.xsd.component;

import com.wm.util.Name;

/**
 * An import of the components of another namespace.
 */
public class XSImport
{
    final Name namespace;
    /**
     * Null until set. Two imports with null locations count as the same in XSSchema.addImport.
     */
    String schemaLocation;

    XSImport(Name namespace)
    {
	this.namespace = namespace;
    }

    public Name getNamespace()
    {
	return namespace;
    }

    public String getSchemaLocation()
    {
	return schemaLocation;
    }

    public void setSchemaLocation(String schemaLocation)
    {
	this.schemaLocation = schemaLocation;
    }
}
