package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The namespace declarations met while compiling, namespace name to prefix.
 */
public class NSDeclCollecter
{
    private final Hashtable pairs = new Hashtable();

    public void put(String uri, String prefix)
    {
	// A null prefix is stored as "" because Hashtable rejects null values. A second put for the
	// same namespace replaces the prefix.
	pairs.put(uri, prefix == null ? "" : prefix);
    }

    public boolean containsKey(String uri)
    {
	return pairs.containsKey(uri);
    }

    /** @return the pairs, namespace name as key and prefix ("" for the default) as value. */
    public IData getIData()
    {
	// Rows follow the Hashtable's enumeration order.
	Object[][] rows = new Object[pairs.size()][];
	int i = 0;
	for (Enumeration e = pairs.keys(); e.hasMoreElements(); i++) {
	    Object key = e.nextElement();
	    rows[i] = new Object[] { key, pairs.get(key) };
	}
	return IDataFactory.create(rows);
    }
}
