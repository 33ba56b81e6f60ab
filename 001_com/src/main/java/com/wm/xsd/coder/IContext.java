package com.wm.xsd.coder;

import com.wm.util.Name;
import com.wm.xsd.component.Namespaces;

import java.util.Stack;

/**
 * Where the coder is: the components it is inside and the prefixes of the namespaces.
 */
public class IContext
{
    private final Stack components = new Stack();
    private final Namespaces namespaces;

    IContext(Namespaces namespaces)
    {
	this.namespaces = namespaces;
    }

    void push(Object component)
    {
	components.push(component);
    }

    void pop()
    {
	components.pop();
    }

    /** @return the component the current one is inside. */
    public Object previousComponent()
    {
	// With one component on the stack, that component itself is returned, so a top-level component
	// counts as its own container.
	return components.size() < 2 ? components.firstElement() : components.elementAt(components.size() - 2);
    }

    /** @return the prefix of uri, or null when it has none. */
    public String getPrefix(Name uri)
    {
	Name p = namespaces.getPrefix(uri);
	return p == null ? null : p.toString();
    }
}
