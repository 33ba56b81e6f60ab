package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSSchema;
import com.wm.util.Destroyable;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.sort.Sortable;

/**
 * A declaration of an element or an attribute: its name, the namespace it is in and its type.
 */
public abstract class WmTag
    implements Destroyable, Sortable
{
    public static final String KEY_COMPONENT = "component";
    public static final String KEY_NAME = "name";
    public static final String KEY_NAMESPACE = "namespace";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DEFAULT = "default";
    public static final String KEY_FIXED = "fixed";

    String name;
    String namespaceURI;
    ContentType type;
    String defaultValue;
    String fixedValue;
    NSSchema owner;
    Schema[] schemas;
    boolean destroyed;

    public String getName()
    {
	return name;
    }

    public String getNamespaceURI()
    {
	return namespaceURI;
    }

    public void setNamespaceURI(String namespaceURI)
    {
	// An empty namespace is stored as null, so "no namespace" has one form and getAsData leaves
	// the key out.
	this.namespaceURI = (namespaceURI == null || namespaceURI.length() == 0) ? null : namespaceURI;
    }

    public QName getQName()
    {
	return QName.create(getNamespaceURI(), getName());
    }

    /** @return the type as declared (possibly a reference to a named type). */
    public ContentType getType()
    {
	return type;
    }

    public void setType(ContentType type)
    {
	this.type = type;
	// The type gets schemas only once they are known; setSchemas passes them on later otherwise.
	if (type instanceof TypeDef && schemas != null)
	    ((TypeDef)type).setSchemas(schemas);
    }

    /** @return the type, references followed; null for an undefined or absent type. */
    public ContentType resolveType()
    {
	return Util.resolve(getType());
    }

    public String getDefaultValue()
    {
	return defaultValue;
    }

    public void setDefaultValue(String defaultValue)
    {
	this.defaultValue = defaultValue;
    }

    public String getFixedValue()
    {
	return fixedValue;
    }

    public void setFixedValue(String fixedValue)
    {
	this.fixedValue = fixedValue;
    }

    public NSSchema getOwner()
    {
	return owner;
    }

    public void setOwner(NSSchema owner)
    {
	this.owner = owner;
	// A type that already has an owner keeps it; only an unowned type takes this one.
	if (type instanceof TypeDef && ((TypeDef)type).getOwner() == null)
	    ((TypeDef)type).setOwner(owner);
    }

    /** Sets the schemas names are looked up in, here and in the type. */
    public void setSchemas(Schema[] schemas)
    {
	// Same array as before: the type is not visited again.
	if (this.schemas == schemas)
	    return;
	this.schemas = schemas;
	if (type instanceof TypeDef)
	    ((TypeDef)type).setSchemas(schemas);
    }

    public Schema[] getSchemas()
    {
	return schemas;
    }

    /** @return the rule number that picks the builder of the field for this declaration. */
    public abstract Integer createID();

    public void setDestroyed()
    {
	destroyed = true;
    }

    public int compare(Sortable other, boolean reverse, int sortBy)
    {
	// String.valueOf turns a null name into "null", so unnamed tags sort as that text instead of
	// throwing; sortBy is ignored.
	int c = String.valueOf(name).compareTo(String.valueOf(((WmTag)other).name));
	return reverse ? -c : c;
    }

    public Values getValues()
    {
	return Values.use(getAsData());
    }

    public IData getAsData()
    {
	IData d = IDataFactory.create();
	IDataCursor c = d.getCursor();
	// The name is always written, even when null; the other keys only when set.
	c.insertAfter(KEY_NAME, name);
	if (namespaceURI != null)
	    c.insertAfter(KEY_NAMESPACE, namespaceURI);
	if (type != null)
	    c.insertAfter(KEY_TYPE, type.getAsData());
	if (defaultValue != null)
	    c.insertAfter(KEY_DEFAULT, defaultValue);
	if (fixedValue != null)
	    c.insertAfter(KEY_FIXED, fixedValue);
	c.destroy();
	return d;
    }

    public void setFromData(IData d)
    {
	IDataCursor c = d.getCursor();
	name = IDataUtil.getString(c, KEY_NAME);
	namespaceURI = IDataUtil.getString(c, KEY_NAMESPACE);
	IData t = IDataUtil.getIData(c, KEY_TYPE);
	// The type's names are read in the owner's namespace, so the owner must be set before this
	// call; with no owner the namespace is null.
	type = t == null ? null : ContentTypeFactory.create(owner == null ? null : owner.getNamespace(), t);
	defaultValue = IDataUtil.getString(c, KEY_DEFAULT);
	fixedValue = IDataUtil.getString(c, KEY_FIXED);
	c.destroy();
    }

    public String toString()
    {
	return getClass().getName() + "[" + getQName() + "]";
    }
}
