package com.wm.soap.coder;

/**
 * The base of the type coders.
 */
public abstract class BaseTypeCoder
    implements ITypeCoder
{
    public boolean isSimpleTypeCoder()
    {
	// Simple means implementing ISimpleTypeCoder. Every other coder counts as complex.
	return this instanceof ISimpleTypeCoder;
    }

    public boolean isComplexTypeCoder()
    {
	return !isSimpleTypeCoder();
    }

    public String toString()
    {
	return getClass().getName();
    }
}
