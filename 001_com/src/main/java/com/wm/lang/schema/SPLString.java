package com.wm.lang.schema;

import com.wm.util.sort.Sortable;

/**
 * A string that sorts in its natural order.
 */
public class SPLString
    implements Sortable
{
    private final String value;

    public SPLString(String value)
    {
	this.value = value;
    }

    public String getValue()
    {
	return value;
    }

    public int compare(Sortable other, boolean reverse, int sortBy)
    {
	// String.valueOf turns a null value into "null", so null values sort as that text. The other
	// object must be an SPLString, and sortBy is not used.
	int c = String.valueOf(value).compareTo(String.valueOf(((SPLString)other).value));
	return reverse ? -c : c;
    }

    public String toString()
    {
	return value;
    }
}
