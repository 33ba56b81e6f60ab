package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.QName;

/**
 * A use of a global element declaration, by its QName.
 */
public class WmElementRef extends WmElement
{
    public static final String KEY_REF = "ref";

    QName target;
    WmElement resolved;

    public WmElementRef(QName target)
    {
	// A null target leaves both the name and the namespace null.
	super(target == null ? null : target.getNCName());
	this.target = target;
	if (target != null)
	    namespaceURI = target.getNamespace();
    }

    public QName getTargetName()
    {
	return target;
    }

    /** @return the declaration referred to, or null when it is not found. */
    public WmElement getTargetElement()
    {
	// A found declaration is kept; a miss stays null, so the lookup runs again on every call until
	// it succeeds.
	if (resolved == null)
	    resolved = Util.findElement(target, schemas, owner);
	return resolved;
    }

    public void setTargetElement(WmElement element)
    {
	resolved = element;
    }

    public ContentType getType()
    {
	WmElement e = getTargetElement();
	return e == null ? null : e.getType();
    }

    public boolean isNullable()
    {
	WmElement e = getTargetElement();
	return e != null && e.isNullable();
    }

    public void setSchemas(Schema[] schemas)
    {
	super.setSchemas(schemas);
	// Only an already found target gets the new schemas; one not yet found is looked up in them
	// later.
	if (resolved != null)
	    resolved.setSchemas(schemas);
    }

    /** As the target's rule, and 2 to go through a reference builder for complex content. */
    public Integer createID()
    {
	WmElement e = getTargetElement();
	if (e == null)
	    return super.createID();
	int id = e.createID().intValue();
	// For example, a target rule of 128 stays 128, while 0 becomes 2 and 1152 becomes 1154.
	if ((id & 128) == 0 || (id & 1024) != 0)
	    id |= 2;
	return Integer.valueOf(id);
    }

    public void validate(com.wm.lang.xml.ElementNodeBase node, NodeWorkspace ws, String path)
    {
	WmElement e = getTargetElement();
	if (e != null)
	    e.validate(node, ws, path);
    }

    public IData getAsData()
    {
	IData d = super.getAsData();
	IDataCursor c = d.getCursor();
	// Moves to the end so the reference follows every key WmTag wrote.
	c.last();
	c.insertAfter(KEY_REF, target.getAsData());
	c.destroy();
	return d;
    }

    public void setFromData(IData d)
    {
	super.setFromData(d);
	IDataCursor c = d.getCursor();
	IData t = IDataUtil.getIData(c, KEY_REF);
	target = t == null ? null : QName.create(t);
	// Drops the cached declaration so the new target is looked up afresh.
	resolved = null;
	c.destroy();
    }
}
