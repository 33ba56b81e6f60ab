package com.solrator.toolkit.xml.util;

import java.net.URL;
import java.security.PrivilegedAction;

/**
 * Looks up the URL of a class file (a resource path such as "/com/x/Foo.class") with the
 * privileges of this library.
 */
class ClassUrlAction implements PrivilegedAction
{
	private final ParserConfigBase owner;
	private final Class c;
	private final String path;

	ClassUrlAction(ParserConfigBase owner, Class c, String path)
	{
		this.owner = owner;
		this.c = c;
		this.path = path;
	}

	public Object run()
	{
		// A path starting with '/' is resolved from the classpath root. getResource returns null
		// when the resource is not found.
		return c.getResource(path);
	}
}
