package com.wm.lang.schema.util;

/**
 * The set the schema layer keeps names (QNames, NSNames, strings) in.
 */
public class HashSet extends java.util.HashSet
{
    public HashSet()
    {
	super();
    }

    public HashSet(int capacity)
    {
	// A negative capacity, which java.util.HashSet rejects, becomes 1.
	super(Math.max(capacity, 1));
    }

    /**
     * Wraps the set's iterator in the schema layer's own type.
     */
    public Iterator iterator()
    {
	return new Iterator(super.iterator());
    }
}
