package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * A node of the namespace: a service, a document type (record), a schema, a trigger... Each has
 * a name, a kind and the package that holds it, and converts to and from IData and Values.
 */
public abstract class NSNode
    implements Cloneable, ValuesCodable, IDataPortable
{
    public static final String KEY_NSN_NSNAME = "node_nsName";
    public static final String KEY_NSN_TYPE = "node_type";
    public static final String KEY_NSN_PKG = "node_pkg";
    public static final String KEY_NSN_COMMENT = "node_comment";

    protected Namespace ns;
    protected NSPackage pkg;
    protected NSName nsName;
    protected NSType nodeType;
    protected String comment;

    protected NSNode(Namespace ns, NSPackage pkg, NSName nsName, NSType nodeType)
    {
	this.ns = ns;
	this.pkg = pkg;
	this.nsName = nsName;
	this.nodeType = nodeType;
    }

    /**
     * ns is set before setFromData because setFrom looks up the package in it.
     */
    protected NSNode(Namespace ns, IData data)
    {
	this.ns = ns;
	if (data != null)
	    setFromData(data);
    }

    /**
     * An override of setValues or setFromData called from here runs before the subclass's field
     * initializers, which then overwrite what it set.
     */
    protected NSNode(Namespace ns, Values values)
    {
	this.ns = ns;
	if (values != null)
	    setValues(values);
    }

    public Namespace getNamespace()
    {
	return ns;
    }

    public void setNamespace(Namespace ns)
    {
	this.ns = ns;
    }

    public NSPackage getPackage()
    {
	return pkg;
    }

    public void setPackage(NSPackage pkg)
    {
	this.pkg = pkg;
    }

    public NSName getNSName()
    {
	return nsName;
    }

    public void setNSName(NSName nsName)
    {
	this.nsName = nsName;
    }

    public NSType getNodeTypeObj()
    {
	return nodeType;
    }

    public void setNodeTypeObj(NSType nodeType)
    {
	this.nodeType = nodeType;
    }

    public String getComment()
    {
	return comment;
    }

    public void setComment(String comment)
    {
	this.comment = comment;
    }

    public Values getValues()
    {
	Values v = new Values();
	// Null fields are left out, and reading them back leaves the current values unchanged.
	if (nsName != null)
	    v.put(KEY_NSN_NSNAME, nsName.getFullName());
	if (nodeType != null)
	    v.put(KEY_NSN_TYPE, nodeType.getType());
	if (pkg != null)
	    v.put(KEY_NSN_PKG, pkg.getName());
	if (comment != null)
	    v.put(KEY_NSN_COMMENT, comment);
	return v;
    }

    public void setValues(Values v)
    {
	// v must not be null; absent keys keep the current fields.
	setFrom(v.getString(KEY_NSN_NSNAME), v.getString(KEY_NSN_TYPE),
		v.getString(KEY_NSN_PKG), v.getString(KEY_NSN_COMMENT));
    }

    public IData getAsData()
    {
	IData d = IDataFactory.create();
	IDataCursor c = d.getCursor();
	if (nsName != null)
	    c.insertAfter(KEY_NSN_NSNAME, nsName.getFullName());
	if (nodeType != null)
	    c.insertAfter(KEY_NSN_TYPE, nodeType.getType());
	if (pkg != null)
	    c.insertAfter(KEY_NSN_PKG, pkg.getName());
	if (comment != null)
	    c.insertAfter(KEY_NSN_COMMENT, comment);
	c.destroy();
	return d;
    }

    public void setFromData(IData d)
    {
	IDataCursor c = d.getCursor();
	setFrom(IDataUtil.getString(c, KEY_NSN_NSNAME), IDataUtil.getString(c, KEY_NSN_TYPE),
		IDataUtil.getString(c, KEY_NSN_PKG), IDataUtil.getString(c, KEY_NSN_COMMENT));
	c.destroy();
    }

    private void setFrom(String name, String type, String pkgName, String comment)
    {
	if (name != null)
	    nsName = NSName.create(name);
	if (type != null)
	    nodeType = NSType.create(type);
	if (pkgName != null)
	    pkg = (ns != null && ns.getPackage(pkgName) != null) ? ns.getPackage(pkgName) : NSPackage.create(pkgName);
	// A comment is only ever replaced, so reading data can't clear it.
	if (comment != null)
	    this.comment = comment;
    }

    public Object clone()
    {
	try {
	    // Object.clone is shallow, so the copy shares ns, pkg, nsName and nodeType with this node.
	    return super.clone();
	} catch (CloneNotSupportedException x) {
	    // NSNode implements Cloneable and extends Object, so this branch is not reached.
	    throw new InternalError(x.toString());
	}
    }
}
