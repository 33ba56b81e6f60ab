package com.wm.lang.ns;

/**
 * One step of a field path: the field's name, type and dimension, and for a reference the name
 * of what it refers to.
 */
public class WmPathItem
{
    private final String name;
    private final int type;
    private final int dim;
    /**
     * The reference's full name as written in the path, or null for a step without one.
     */
    private final String nsName;

    public WmPathItem(String name, int type, int dim, String nsName)
    {
	this.name = name;
	this.type = type;
	this.dim = dim;
	this.nsName = nsName;
    }

    public String getName()
    {
	return name;
    }

    public int getType()
    {
	return type;
    }

    public int getDimension()
    {
	return dim;
    }

    public String getNSName()
    {
	return nsName;
    }
}
