package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSSchema;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One table of a schema (its elements, attributes or types), by name; the components know the
 * schema as their owner.
 */
public class SymbolSpace extends Hashtable
    implements ValuesCodable, IDataPortable, Showable
{
    private final NSSchema owner;

    public SymbolSpace(NSSchema owner, int capacity)
    {
	// At least 1, so a negative capacity cannot make Hashtable throw.
	super(Math.max(capacity, 1));
	this.owner = owner;
    }

    public SymbolSpace(NSSchema owner, IData data)
    {
	this(owner, 11);
	setFromData(data);
    }

    public SymbolSpace(NSSchema owner, Values values)
    {
	this(owner, (IData)values);
    }

    public synchronized Object put(Object key, Object value)
    {
	// Every element, attribute or type stored here, including through setFromData, is given this
	// space's owner. Other values are stored unchanged.
	if (value instanceof WmTag)
	    ((WmTag)value).setOwner(owner);
	else if (value instanceof TypeDef)
	    ((TypeDef)value).setOwner(owner);
	return super.put(key, value);
    }

    public IData getAsData()
    {
	IData d = IDataFactory.create();
	IDataCursor c = d.getCursor();
	for (Enumeration e = keys(); e.hasMoreElements();) {
	    String key = (String)e.nextElement();
	    Object o = get(key);
	    // A value that is not a WmTag must be a ContentType, or the cast fails.
	    c.insertAfter(key, o instanceof WmTag ? ((WmTag)o).getAsData() : ((ContentType)o).getAsData());
	}
	c.destroy();
	return d;
    }

    public void setFromData(IData d)
    {
	// Replaces the whole table, so entries not in d are dropped.
	clear();
	IDataCursor c = d.getCursor();
	for (boolean more = c.first(); more; more = c.next()) {
	    IData item = (IData)c.getValue();
	    IDataCursor ic = item.getCursor();
	    String component = IDataUtil.getString(ic, WmTag.KEY_COMPONENT);
	    ic.destroy();
	    // Elements and attributes that carry no namespace take the owner's target namespace.
	    // Without an owner they keep none.
	    String tns = owner == null ? null : owner.getTargetNamespace();
	    Object o;
	    if ("element".equals(component))
		o = WmElement.create(tns, item);
	    else if ("attribute".equals(component))
		o = WmAttribute.create(tns, item);
	    else
		o = ContentTypeFactory.create(owner == null ? null : owner.getNamespace(), item);
	    // Goes through put, so the new component gets this space's owner.
	    put(c.getKey(), o);
	}
	c.destroy();
    }

    public Values getValues()
    {
	return Values.use(getAsData());
    }

    public void setValues(Values v)
    {
	setFromData(v);
    }

    public Values getView()
    {
	return getValues();
    }

    /** @return the entries of a view as a list. */
    public static Values[] retrieveValuesArray(Values view)
    {
	// Entries come in the key order of the view.
	Values[] a = new Values[view.size()];
	int i = 0;
	for (Enumeration e = view.keys(); e.hasMoreElements(); i++)
	    a[i] = Values.use((IData)view.get((String)e.nextElement()));
	return a;
    }
}
