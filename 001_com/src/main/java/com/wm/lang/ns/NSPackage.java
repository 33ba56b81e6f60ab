package com.wm.lang.ns;

import java.util.HashMap;

/**
 * A package of namespace nodes, known by its name.
 */
public class NSPackage
{
    private static final HashMap packages = new HashMap();

    private final String name;

    public NSPackage(String name)
    {
	this.name = name;
    }

    /** @return the shared package of that name. */
    public static NSPackage create(String name)
    {
	// The lookup and the put share one lock, so two callers asking for the same new name get the
	// same package.
	synchronized (packages) {
	    NSPackage p = (NSPackage)packages.get(name);
	    if (p == null) {
		p = new NSPackage(name);
		packages.put(name, p);
	    }
	    return p;
	}
    }

    public String getName()
    {
	return name;
    }

    public String toString()
    {
	return name;
    }
}
