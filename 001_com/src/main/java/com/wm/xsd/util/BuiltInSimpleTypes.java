package com.wm.xsd.util;

import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.util.QName;

/**
 * The built-in simple types, and their names in the XML Schema recommendation's namespace.
 */
public class BuiltInSimpleTypes
{
    public static boolean isBuiltIn(QName name)
    {
	// True only if the name is a key of the current built-in table.
	return BuiltIns.current().containsKey(name);
    }

    /** @return the name the built-in type has in the 2001 namespace (the drafts' names mapped). */
    public static QName map(QName name)
    {
	// Null gives null.
	if (name == null)
	    return null;
	String local = name.getNCName();
	// The result is always in BuiltIns.XSD, whatever the input namespace. "timeInstant" becomes
	// "dateTime", "uriReference" becomes "anyURI", and every other local name, such as "string",
	// stays as it is.
	if ("timeInstant".equals(local))
	    local = "dateTime";
	else if ("uriReference".equals(local))
	    local = "anyURI";
	return QName.create(BuiltIns.XSD, local);
    }
}
