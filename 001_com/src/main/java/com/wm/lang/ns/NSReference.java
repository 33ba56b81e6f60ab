package com.wm.lang.ns;

/**
 * A dependency of one node on another, named by the node it needs.
 */
public class NSReference
{
    public static final NSReference[] REFERENCE_NONE = new NSReference[0];

    private final NSName name;
    private final NSNode node;

    /** @param node the node that holds the reference, or null */
    public NSReference(NSName name, NSNode node)
    {
	this.name = name;
	this.node = node;
    }

    public NSName getNSName()
    {
	return name;
    }

    public NSNode getNode()
    {
	return node;
    }

    public boolean equals(Object o)
    {
	// Names are compared with ==, not equals. The holding node plays no part, matching hashCode.
	return o instanceof NSReference && ((NSReference)o).name == name;
    }

    public int hashCode()
    {
	return name == null ? 0 : name.hashCode();
    }

    public String toString()
    {
	return String.valueOf(name);
    }
}
