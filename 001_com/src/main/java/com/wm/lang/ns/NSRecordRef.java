package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

/**
 * A field that stands for a document type held elsewhere in the namespace, known by its name.
 */
public class NSRecordRef extends NSRecord
{
    /** (key) the name of the referenced document type */
    public static final String KEY_REC_REF = "rec_ref";

    NSName targetName;
    /** The target when it was handed over before being put into the namespace. */
    NSRecord target;

    public NSRecordRef(Namespace ns, String name, NSName targetName, int dim)
    {
	super(ns, name, dim);
	// A reference carries its own field type instead of the FIELD_RECORD set by the NSRecord
	// constructor.
	setType(FIELD_RECORDREF);
	this.targetName = targetName;
    }

    public NSRecordRef(Namespace ns, String name, NSRecord target, int dim)
    {
	// target must not be null. Its name is the one looked up later.
	this(ns, name, target.getNSName(), dim);
	this.target = target;
    }

    protected NSRecordRef(Namespace ns, IData values)
    {
	super(ns, values);
    }

    protected NSRecordRef(Namespace ns, Values values)
    {
	super(ns, values);
    }

    public static NSRecordRef createRecordRef(Namespace ns, IData values)
    {
	return values == null ? null : new NSRecordRef(ns, values);
    }

    public static NSRecordRef createRecordRef(Namespace ns, Values values)
    {
	return values == null ? null : new NSRecordRef(ns, values);
    }

    public NSName getTargetName()
    {
	return targetName;
    }

    public void setTargetName(NSName targetName)
    {
	this.targetName = targetName;
	// The held target belongs to the old name, so it is dropped.
	target = null;
    }

    /** @return the referenced document type, or null when it is not there. */
    public NSRecord getNSRecord()
    {
	// A document type of that name in the namespace wins over the held target.
	NSNode node = getNamespace() == null ? null : getNamespace().getNode(targetName);
	if (node instanceof NSRecord)
	    return (NSRecord)node;
	return target;
    }

    public boolean targetExists()
    {
	return getNSRecord() != null;
    }

    public boolean isClosed()
    {
	// A reference whose target cannot be found counts as open.
	NSRecord rec = getNSRecord();
	return rec != null && rec.isClosed();
    }

    /** The fields of the referenced document type. */
    public NSField[] getFields()
    {
	// A reference has no fields of its own, and an unresolved one has none at all.
	NSRecord rec = getNSRecord();
	return rec == null ? new NSField[0] : rec.getFields();
    }

    public boolean isRecursive()
    {
	NSRecord rec = getNSRecord();
	java.util.HashSet open = new java.util.HashSet();
	// The target's own name starts the path, so a type that refers back to itself is found.
	if (targetName != null)
	    open.add(targetName);
	return rec != null && refersTo(rec.getFields(), open);
    }

    public Values getValues()
    {
	Values v = super.getValues();
	// Only the target's name is written. The fields belong to the target.
	v.remove(KEY_REC_FIELDS);
	v.put(KEY_REC_REF, targetName == null ? null : targetName.getFullName());
	return v;
    }

    public void setValues(Values v)
    {
	super.setValues(v);
	targetName = NSName.create(v.getString(KEY_REC_REF));
    }

    public IData getAsData()
    {
	IData d = super.getAsData();
	IDataCursor c = d.getCursor();
	if (c.first(KEY_REC_FIELDS))
	    c.delete();
	IDataUtil.put(c, KEY_REC_REF, targetName == null ? null : targetName.getFullName());
	c.destroy();
	return d;
    }

    public void setFromData(IData d)
    {
	super.setFromData(d);
	IDataCursor c = d.getCursor();
	targetName = NSName.create(IDataUtil.getString(c, KEY_REC_REF));
	c.destroy();
    }
}
