package com.wm.soap.coder;

import com.wm.util.QName;

/**
 * The type of a SOAP array: the type of its items and the size of each dimension (-1: not
 * given).
 */
public class ArrayType
{
    private final QName itemType;
    private final int[] dimensions;

    public ArrayType(QName itemType, int[] dimensions)
    {
	this.itemType = itemType;
	// The array is kept as given, not copied. getDimensions returns the same array, so changes to
	// it show in toString.
	this.dimensions = dimensions;
    }

    public QName getItemType()
    {
	return itemType;
    }

    public int[] getDimensions()
    {
	return dimensions;
    }

    /** @return the value of soapenc:arrayType for it, with prefix for the item type's namespace. */
    public String toString(String prefix)
    {
	StringBuffer sb = new StringBuffer();
	// With a null or empty prefix, no colon is written.
	if (prefix != null && prefix.length() > 0)
	    sb.append(prefix).append(':');
	sb.append(itemType.getNCName()).append('[');
	for (int i = 0; i < dimensions.length; i++) {
	    if (i > 0)
		sb.append(',');
	    // Sizes below 0 are left out: {2,-1}, item int, prefix "xsd" gives "xsd:int[2,]". No
	    // dimensions gives "int[]".
	    if (dimensions[i] >= 0)
		sb.append(dimensions[i]);
	}
	return sb.append(']').toString();
    }

    public String toString()
    {
	return toString(null);
    }
}
