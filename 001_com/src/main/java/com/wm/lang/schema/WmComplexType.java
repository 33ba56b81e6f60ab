package com.wm.lang.schema;

import com.wm.util.QName;

/**
 * A complex type of a schema.
 */
public class WmComplexType extends ComplexType
{
    public WmComplexType()
    {
    }

    public WmComplexType(String name)
    {
	this.name = name;
    }

    /** @return a reference to the complex type named name. */
    public static ComplexType create(QName name)
    {
	// Gives an unnamed reference, which is looked up when used.
	return new WmComplexTypeRef(null, name);
    }

    public static ComplexType create(String name)
    {
	return new WmComplexType(name);
    }

    /** @return the type named name in targetNS, or with ref a reference to the type ref. */
    public static ComplexType create(String name, String targetNS, String ref)
    {
	// The referenced name is placed in targetNS too.
	if (ref != null)
	    return new WmComplexTypeRef(name, QName.create(targetNS, ref));
	WmComplexType t = new WmComplexType(name);
	t.setTargetNamespace(targetNS);
	return t;
    }

    public Object deepClone()
    {
	WmComplexType t = new WmComplexType();
	// Copies through the data form. The owner is not part of that form, so it is set directly,
	// while the schemas are not copied.
	t.setFromData(getAsData());
	t.owner = owner;
	return t;
    }
}
