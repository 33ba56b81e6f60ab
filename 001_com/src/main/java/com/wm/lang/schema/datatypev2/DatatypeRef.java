package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.SimpleType;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * A simple type named by its QName and found, when used, among the built-in types or the schemas
 * of the namespace.
 */
public class DatatypeRef extends SimpleType
{
    public static final String KEY_REF = "ref";
    public static final String KEY_REF_OWNER = "refOwner";

    /**
     * Null when the reference was read from data with no "ref" entry; getName and getAsData allow
     * for that.
     */
    QName target;
    NSName ownerName;
    Namespace ns;
    /** the definition, once known */
    SimpleType resolved;

    public DatatypeRef(QName target)
    {
	this.target = target;
    }

    public DatatypeRef(String targetNS, String name)
    {
	this(QName.create(targetNS, name));
    }

    public DatatypeRef(Namespace ns, QName target, NSName ownerName)
    {
	this(target);
	this.ns = ns;
	this.ownerName = ownerName;
    }

    public boolean isProxy()
    {
	return true;
    }

    public String getName()
    {
	return target == null ? null : target.getNCName();
    }

    public QName getQName()
    {
	return target;
    }

    public QName getTargetName()
    {
	return target;
    }

    public NSName getTargetOwnerNSName()
    {
	return ownerName;
    }

    public String getVersion()
    {
	return "dtVersion2";
    }

    public boolean isTerminal()
    {
	return true;
    }

    /** Fixes the definition this reference stands for. */
    public void setTarget(SimpleType type)
    {
	resolved = type;
    }

    /** @return the definition, or null when it cannot be found. */
    public SimpleType getTargetType()
    {
	if (resolved == null) {
	    // The namespace given at construction wins; otherwise the owner's namespace is used, and
	    // null when there is no owner.
	    Namespace n = ns != null ? ns : (getOwner() != null ? getOwner().getNamespace() : null);
	    SimpleType t = DatatypeFactory.resolve(n, target, ownerName, getOwner());
	    // Only when the factory finds nothing are the schemas attached to this type searched, and
	    // only those whose target namespace matches the target's.
	    for (int i = 0; t == null && getSchemas() != null && i < getSchemas().length; i++)
		if (DatatypeFactory.sameNS(getSchemas()[i].getTargetNamespace(), target.getNamespace()))
		    t = getSchemas()[i].getSimpleType(target.getNCName());
	    // A lookup that finds this reference itself is not kept. The target then counts as not
	    // defined and is looked up again on the next call.
	    if (t != this)
		resolved = t;
	}
	return resolved;
    }

    public boolean isAbstract()
    {
	SimpleType t = getTargetType();
	return t != null && t.isAbstract();
    }

    public boolean validate(String value, Object workspace)
    {
	SimpleType t = getTargetType();
	// A missing definition is reported as an invalid value rather than thrown.
	if (t == null)
	    return invalid(workspace, value, "type " + target + " is not defined");
	return t.validate(value, workspace);
    }

    public Object deepClone()
    {
	DatatypeRef r = new DatatypeRef(ns, target, ownerName);
	// The clone shares the definition already found and the owner, instead of looking them up
	// again.
	r.resolved = resolved;
	r.owner = owner;
	return r;
    }

    public Values getValues()
    {
	return Values.use(getAsData());
    }

    public IData getAsData()
    {
	IData d = IDataFactory.create();
	IDataCursor c = d.getCursor();
	c.insertAfter(KEY_CONTENTTYPE, String.valueOf(SIMPLE));
	// The "ref" entry is always written, holding null when there is no target; "refOwner" is
	// written only when there is an owner.
	c.insertAfter(KEY_REF, target == null ? null : target.getAsData());
	if (ownerName != null)
	    c.insertAfter(KEY_REF_OWNER, ownerName.getFullName());
	c.destroy();
	return d;
    }

    public void setFromData(IData d)
    {
	IDataCursor c = d.getCursor();
	IData t = IDataUtil.getIData(c, KEY_REF);
	target = t == null ? null : QName.create(t);
	ownerName = NSName.create(IDataUtil.getString(c, KEY_REF_OWNER));
	// Cleared so the next use looks up the newly read target.
	resolved = null;
	c.destroy();
    }
}
