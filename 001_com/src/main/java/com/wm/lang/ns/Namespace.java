package com.wm.lang.ns;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The namespace: the nodes (services, document types, schemas, triggers) known by their NSName,
 * and the packages that hold them. This one keeps them in memory.
 */
public class Namespace
{
    /**
     * Keyed by NSName. Both maps are guarded by the lock of this namespace.
     */
    private final HashMap nodes = new HashMap();
    private final HashMap packages = new HashMap();

    public Namespace()
    {
    }

    public synchronized NSNode getNode(NSName name)
    {
	return name == null ? null : (NSNode)nodes.get(name);
    }

    public NSNode getNode(String name)
    {
	return getNode(NSName.create(name));
    }

    public synchronized boolean nodeExists(NSName name)
    {
	return name != null && nodes.containsKey(name);
    }

    public synchronized NSNode[] getNodes()
    {
	return (NSNode[])nodes.values().toArray(new NSNode[nodes.size()]);
    }

    /** @return the nodes whose names lie in the interface ifc. */
    public synchronized NSNode[] getNodes(NSName ifc)
    {
	ArrayList list = new ArrayList();
	for (java.util.Iterator i = nodes.values().iterator(); i.hasNext();) {
	    NSNode n = (NSNode)i.next();
	    // Interface names are compared with ==, so ifc must be the same instance that node names
	    // return.
	    if (n.getNSName().getInterfaceNSName() == ifc)
		list.add(n);
	}
	return (NSNode[])list.toArray(new NSNode[list.size()]);
    }

    /**
     * Puts node under its name; an existing node of that name is kept unless replace is set.
     * @return whether the node was put.
     */
    public synchronized boolean putNode(NSNode node, boolean replace)
    {
	NSName name = node.getNSName();
	if (name == null)
	    throw new IllegalArgumentException("node has no name");
	// Without replace, the first node of a name stays, and the new node is left unchanged.
	if (!replace && nodes.containsKey(name))
	    return false;
	// The node is bound to this namespace and its package added, replacing a package of the same
	// name, before it is put.
	node.setNamespace(this);
	if (node.getPackage() != null)
	    addPackage(node.getPackage());
	nodes.put(name, node);
	return true;
    }

    /** Adds a new node; a schema is also registered under its target namespace. */
    public boolean makeNode(NSNode node)
	throws NSException
    {
	if (node.getNSName() == null)
	    throw new NSException("node has no name");
	if (!putNode(node, false))
	    return false;
	// The schema is registered only when the node was put. An existing node of that name leaves
	// both untouched.
	if (node instanceof NSSchema)
	    ((NSSchema)node).register();
	return true;
    }

    /** Removes node; a schema is also taken out of the registry. */
    public synchronized boolean deleteNode(NSNode node)
	throws NSException
    {
	// Only the very node held under that name is removed. A different node given with the same
	// name returns false.
	if (node == null || node.getNSName() == null || nodes.get(node.getNSName()) != node)
	    return false;
	nodes.remove(node.getNSName());
	if (node instanceof NSSchema)
	    ((NSSchema)node).unregister();
	return true;
    }

    /** Adds a document type; false when a node of its name exists. */
    public boolean registerRecord(NSRecord record)
	throws NSException
    {
	if (record.getNSName() == null)
	    throw new NSException("document type has no name");
	return putNode(record, false);
    }

    /** Adds or replaces a schema and registers it under its target namespace. */
    public boolean registerSchema(NSSchema schema)
	throws NSException
    {
	if (schema.getNSName() == null)
	    throw new NSException("schema has no name");
	NSNode old = getNode(schema.getNSName());
	// An older schema of the name is deleted first so that it leaves the registry. An old node of
	// another kind is just replaced.
	if (old instanceof NSSchema && old != schema)
	    deleteNode(old);
	// With replace set, putNode always puts, so its result is not checked.
	putNode(schema, true);
	return schema.register();
    }

    public synchronized NSPackage getPackage(String name)
    {
	return (NSPackage)packages.get(name);
    }

    public synchronized void addPackage(NSPackage pkg)
    {
	packages.put(pkg.getName(), pkg);
    }
}
