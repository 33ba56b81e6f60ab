package com.wm.lang.ns;

import com.wm.util.QName;

import java.util.HashMap;

/**
 * The universal names given to services, each leading to the node that holds it.
 */
public class UIDRegistry
{
    /**
     * Shared by all namespaces. Registering a name twice keeps only the last node.
     */
    private static final HashMap names = new HashMap();

    /** @return the name of the node holding universalName, or null. */
    public static synchronized Object find(QName universalName)
    {
	return names.get(universalName);
    }

    public static synchronized void register(QName universalName, NSName node)
    {
	names.put(universalName, node);
    }

    public static synchronized void unregister(QName universalName)
    {
	names.remove(universalName);
    }
}
