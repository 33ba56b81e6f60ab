package com.wm.lang.schema.util;

/**
 * Walks the members of a schema HashSet.
 */
public class Iterator
    implements java.util.Iterator
{
    private final java.util.Iterator it;

    /**
     * Only the schema HashSet creates these.
     */
    Iterator(java.util.Iterator it)
    {
	this.it = it;
    }

    public boolean hasNext()
    {
	return it.hasNext();
    }

    public Object next()
    {
	return it.next();
    }

    /**
     * Removes from the set being walked.
     */
    public void remove()
    {
	it.remove();
    }
}
