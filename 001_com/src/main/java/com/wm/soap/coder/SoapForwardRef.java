package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Name;

import java.util.Vector;

/**
 * A reference (href="#id") met before the element with that id: the places to fill in once
 * the value is known.
 */
class SoapForwardRef
{
    private final Name id;
    private final Vector places = new Vector();

    SoapForwardRef(Name id)
    {
	this.id = id;
    }

    Name getID()
    {
	return id;
    }

    /** Notes that key of data is to hold the value. */
    void addPlace(IData data, String key)
    {
	places.addElement(new Object[] { data, key });
    }

    /** Puts value into every place noted. */
    void resolve(Object value)
    {
	for (int i = 0; i < places.size(); i++) {
	    Object[] p = (Object[])places.elementAt(i);
	    IDataCursor c = ((IData)p[0]).getCursor();
	    for (boolean more = c.first((String)p[1]); more; more = c.next((String)p[1]))
		if (c.getValue() == this)
		    c.setValue(value);
	    c.destroy();
	}
    }
}
