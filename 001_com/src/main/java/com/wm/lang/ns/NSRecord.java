package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

import java.util.HashSet;
import java.util.Vector;

/**
 * A document type: a field of type record whose children are fields. A record is closed when
 * its instances may hold no fields beyond the declared ones.
 */
public class NSRecord extends NSField
{
    public static final String TYPE_KEY = "record";
    public static final NSType TYPE = NSType.create(TYPE_KEY);

    /** (key) the fields of the record, each in its own data form */
    public static final String KEY_REC_FIELDS = "rec_fields";
    /** (key) "true" for a closed record */
    public static final String KEY_REC_CLOSED = "rec_closed";

    /**
     * Created on first use by fieldList. setValues and setFromData replace this list rather than
     * clear it.
     */
    Vector fields;
    boolean closed;

    public NSRecord(Namespace ns)
    {
	this(ns, null, DIM_SCALAR);
    }

    public NSRecord(Namespace ns, String name, int dim)
    {
	super(ns, TYPE, name, FIELD_RECORD, dim);
    }

    protected NSRecord(Namespace ns, IData values)
    {
	super(ns, values);
    }

    protected NSRecord(Namespace ns, Values values)
    {
	super(ns, values);
    }

    public static NSRecord createRecord(Namespace ns, IData values)
    {
	return values == null ? null : new NSRecord(ns, values);
    }

    public static NSRecord createRecord(Namespace ns, Values values)
    {
	return values == null ? null : new NSRecord(ns, values);
    }

    private Vector fieldList()
    {
	if (fields == null)
	    fields = new Vector();
	return fields;
    }

    /** Adds field as the last field of this record. */
    public void addField(NSField field)
    {
	fieldList().addElement(field);
	// Every added field gets this record as its parent. removeField does not reset the parent.
	field.setParent(this);
    }

    public void removeField(NSField field)
    {
	fieldList().removeElement(field);
    }

    public NSField[] getFields()
    {
	// The array is a copy of the list, so changing it leaves the record as it was.
	NSField[] f = new NSField[fieldList().size()];
	fieldList().copyInto(f);
	return f;
    }

    /** The fields as the nodes below this one (the same as getFields). */
    public NSField[] getFieldNodes()
    {
	return getFields();
    }

    /** @return the first field named name, or null. */
    public NSField getField(String name)
    {
	NSField[] f = getFields();
	// Fields without a name never match, so getField(null) returns null.
	for (int i = 0; i < f.length; i++)
	    if (f[i].getName() != null && f[i].getName().equals(name))
		return f[i];
	return null;
    }

    public boolean isClosed()
    {
	return closed;
    }

    public void setClosed(boolean closed)
    {
	this.closed = closed;
    }

    /** @return true when the record refers to itself, through references, at any depth. */
    public boolean isRecursive()
    {
	// open holds the names of the records on the current path of references. Meeting one of them
	// again means a cycle.
	HashSet open = new HashSet();
	if (getNSName() != null)
	    open.add(getNSName());
	return refersTo(getFields(), open);
    }

    /**
     * Walks the fields depth first. A reference is followed only when its target can be found. The
     * target's name stays in open only while its fields are walked, so two references to the same
     * type side by side are not a cycle. Nested records are walked without adding a name.
     */
    static boolean refersTo(NSField[] fields, HashSet open)
    {
	for (int i = 0; i < fields.length; i++) {
	    if (fields[i] instanceof NSRecordRef) {
		NSRecordRef ref = (NSRecordRef)fields[i];
		NSName target = ref.getTargetName();
		if (target != null && open.contains(target))
		    return true;
		NSRecord rec = ref.getNSRecord();
		if (rec != null) {
		    if (target != null)
			open.add(target);
		    boolean found = refersTo(rec.getFields(), open);
		    if (target != null)
			open.remove(target);
		    if (found)
			return true;
		}
	    } else if (fields[i] instanceof NSRecord) {
		if (refersTo(((NSRecord)fields[i]).getFields(), open))
		    return true;
	    }
	}
	return false;
    }

    public Values getValues()
    {
	Values v = super.getValues();
	NSField[] f = getFields();
	Values[] fv = new Values[f.length];
	for (int i = 0; i < f.length; i++)
	    fv[i] = f[i].getValues();
	// The key is always written, as an empty array for a record without fields.
	v.put(KEY_REC_FIELDS, fv);
	// An open record writes no closed key, and readers take a missing key as false.
	if (closed)
	    v.put(KEY_REC_CLOSED, "true");
	return v;
    }

    public void setValues(Values v)
    {
	super.setValues(v);
	// The old fields are dropped before reading, so this replaces the fields instead of adding to
	// them.
	fields = new Vector();
	Values[] fv = v.getValuesArray(KEY_REC_FIELDS);
	for (int i = 0; fv != null && i < fv.length; i++) {
	    NSField f = NSField.create(getNamespace(), fv[i]);
	    // Entries that NSField.create turns into null are skipped.
	    if (f != null)
		addField(f);
	}
	closed = "true".equalsIgnoreCase(v.getString(KEY_REC_CLOSED));
    }

    public IData getAsData()
    {
	IData d = super.getAsData();
	IDataCursor c = d.getCursor();
	// Moving to the end makes the record keys follow the keys written by NSField.
	c.last();
	NSField[] f = getFields();
	IData[] fd = new IData[f.length];
	for (int i = 0; i < f.length; i++)
	    fd[i] = f[i].getAsData();
	c.insertAfter(KEY_REC_FIELDS, fd);
	if (closed)
	    c.insertAfter(KEY_REC_CLOSED, "true");
	c.destroy();
	return d;
    }

    public void setFromData(IData d)
    {
	super.setFromData(d);
	fields = new Vector();
	IDataCursor c = d.getCursor();
	IData[] fd = IDataUtil.getIDataArray(c, KEY_REC_FIELDS);
	for (int i = 0; fd != null && i < fd.length; i++) {
	    NSField f = NSField.create(getNamespace(), fd[i]);
	    if (f != null)
		addField(f);
	}
	closed = "true".equalsIgnoreCase(IDataUtil.getString(c, KEY_REC_CLOSED));
	c.destroy();
    }

    /** A copy whose fields are copies too. */
    public Object clone()
    {
	NSRecord clone = (NSRecord)super.clone();
	// The copy gets its own list, and addField makes the copy the parent of the copied fields.
	clone.fields = new Vector();
	for (int i = 0; i < fieldList().size(); i++)
	    clone.addField((NSField)((NSField)fieldList().elementAt(i)).clone());
	return clone;
    }
}
