package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Name;

import java.util.Vector;

/**
 * A reference (href="#id") met before the element with that id, or an array waiting for a
 * member's value: the places to fill in once the value is known, and that value.
 */
class SoapForwardRef
{
    private final Name id;
    private final Vector places = new Vector();
    /**
     * resolved is kept apart from value, because the value read may be null (xsi:nil).
     */
    private boolean resolved;
    private Object value;

    SoapForwardRef(Name id)
    {
	this.id = id;
    }

    Name getID()
    {
	return id;
    }

    /** @return whether the value has been read */
    boolean isResolved()
    {
	return resolved;
    }

    Object getValue()
    {
	return value;
    }

    /** Notes that key of data is to hold the value. */
    void addPlace(IData data, String key)
    {
	// Each place is a pair of container and key, or container and index.
	places.addElement(new Object[] { data, key });
    }

    /** Notes that item index of array is to hold the value. */
    void addPlace(Object[] array, int index)
    {
	places.addElement(new Object[] { array, Integer.valueOf(index) });
    }

    /** Puts value into every place noted. */
    void resolve(Object value)
    {
	// A place noted after this call is never filled, so callers check isResolved first.
	this.value = value;
	resolved = true;
	for (int i = 0; i < places.size(); i++) {
	    Object[] p = (Object[])places.elementAt(i);
	    if (p[0] instanceof Object[]) {
		((Object[])p[0])[((Integer)p[1]).intValue()] = value;
		continue;
	    }
	    IDataCursor c = ((IData)p[0]).getCursor();
	    for (boolean more = c.first((String)p[1]); more; more = c.next((String)p[1]))
		if (c.getValue() == this)
		    c.setValue(value);
	    c.destroy();
	}
    }
}
