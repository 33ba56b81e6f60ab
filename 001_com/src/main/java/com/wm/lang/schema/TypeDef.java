package com.wm.lang.schema;

import com.wm.lang.ns.NSSchema;
import com.wm.util.Destroyable;
import com.wm.util.QName;
import com.wm.util.sort.Sortable;

/**
 * A named type definition of a schema, simple or complex. A proxy stands for a definition found
 * elsewhere by its QName.
 */
public abstract class TypeDef
    implements ContentType, Destroyable, Sortable
{
    public static final String KEY_CONTENTTYPE = "contentType";
    public static final String KEY_NAME = "name";
    public static final String KEY_TARGETNS = "targetNamespace";

    protected String name;
    protected String targetNS;
    protected NSSchema owner;
    boolean destroyed;
    /** the schemas names in this definition are looked up in first */
    Schema[] schemas;

    public String getName()
    {
	return name;
    }

    public void setName(String name)
    {
	this.name = name;
    }

    public String getTargetNamespace()
    {
	// A target namespace set here wins. The owner's namespace is used only when none is set.
	if (targetNS == null && owner != null)
	    return owner.getTargetNamespace();
	return targetNS;
    }

    public void setTargetNamespace(String targetNS)
    {
	this.targetNS = targetNS;
    }

    public QName getQName()
    {
	// Null for an unnamed type. The namespace part may come from the owner.
	return name == null ? null : QName.create(getTargetNamespace(), name);
    }

    public boolean isProxy()
    {
	return false;
    }

    public NSSchema getOwner()
    {
	return owner;
    }

    public void setOwner(NSSchema owner)
    {
	this.owner = owner;
    }

    public void setSchemas(Schema[] schemas)
    {
	this.schemas = schemas;
    }

    public Schema[] getSchemas()
    {
	return schemas;
    }

    public void setDestroyed()
    {
	destroyed = true;
    }

    public boolean isDestroyed()
    {
	return destroyed;
    }

    public int compare(Sortable other, boolean reverse, int sortBy)
    {
	// Null names compare as the text "null". other must be a TypeDef.
	String a = String.valueOf(name), b = String.valueOf(((TypeDef)other).name);
	// Reverse swaps the operands instead of negating the result.
	return reverse ? b.compareTo(a) : a.compareTo(b);
    }

    public String toString()
    {
	return getClass().getName() + "[" + getQName() + "]";
    }
}
