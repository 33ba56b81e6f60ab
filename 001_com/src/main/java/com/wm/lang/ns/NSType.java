package com.wm.lang.ns;

import java.util.HashMap;

/**
 * The kind of a namespace node ("service", "record", "schema", ...). Kinds are equal when their
 * names are.
 */
public class NSType
{
    private static final HashMap types = new HashMap();

    private final String type;

    /**
     * A type made here is not the shared one, but equals compares names, so it still equals it.
     */
    public NSType(String type)
    {
	this.type = type;
    }

    /** @return the shared instance for the kind named type. */
    public static NSType create(String type)
    {
	synchronized (types) {
	    NSType t = (NSType)types.get(type);
	    if (t == null) {
		t = new NSType(type);
		types.put(type, t);
	    }
	    return t;
	}
    }

    public String getType()
    {
	return type;
    }

    public String toString()
    {
	return type;
    }

    public boolean equals(Object o)
    {
	// String.valueOf makes two null names equal, matching hashCode giving 0 for null.
	return o instanceof NSType && String.valueOf(type).equals(String.valueOf(((NSType)o).type));
    }

    public int hashCode()
    {
	return type == null ? 0 : type.hashCode();
    }
}
