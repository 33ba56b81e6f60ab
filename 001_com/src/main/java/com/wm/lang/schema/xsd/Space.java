package com.wm.lang.schema.xsd;

import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.util.HashSet;

import java.util.Vector;

/**
 * What the translation of a part of a schema gathers for the construct around it: element
 * declarations, particles, attribute declarations, a type, mixed content and the names of the
 * base types.
 */
public class Space
{
    public Vector elements = new Vector();
    public Vector models = new Vector();
    public Vector attributes = new Vector();
    public boolean mixed;
    /**
     * Names of the base types; TypeExp.addType copies them onto the type it builds.
     */
    public HashSet typeHeirarchy = new HashSet();
    private ContentType type;

    public void put(ContentType type)
    {
	// A null type never clears an earlier one, but a later non-null type replaces it.
	if (type != null)
	    this.type = type;
    }

    public ContentType getType()
    {
	return type;
    }
}
