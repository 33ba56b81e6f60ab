package com.wm.xsd.component;

import com.wm.util.Name;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Namespace names and the prefixes they are written with; a prefix asked for that is taken
 * gets a number added.
 */
public class Namespaces
{
    /**
     * Maps namespace to prefix in the order the namespaces were first put, which is the order
     * namespaces() yields.
     */
    private final LinkedHashMap prefixes = new LinkedHashMap();

    /** Gives uri a prefix (prefix, numbered if taken; "ns" numbered when null) unless it has one. */
    public void put(Name uri, String prefix)
    {
	// The first prefix given to a namespace stays; later requests for it are ignored.
	if (prefixes.containsKey(uri))
	    return;
	String base = prefix == null ? "ns" : prefix;
	String p = base;
	// A taken prefix gets the lowest free number: "tns" taken gives "tns1", then "tns2". A null
	// prefix is numbered even when "ns" is free, so it yields "ns1" first.
	for (int i = 1; prefixes.containsValue(Name.create(p)) || (prefix == null && i == 1); i++) {
	    p = base + i;
	    if (!prefixes.containsValue(Name.create(p)))
		break;
	}
	prefixes.put(uri, Name.create(p));
    }

    public boolean contains(Name uri)
    {
	return prefixes.containsKey(uri);
    }

    public Name getPrefix(Name uri)
    {
	return (Name)prefixes.get(uri);
    }

    public Iterator namespaces()
    {
	return prefixes.keySet().iterator();
    }
}
