package com.wm.xsd.util;

import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.util.QName;

/**
 * Helpers for writing simple types.
 */
public class SimpleTypeHelper
{
    /** @return the base a type is written as restricting: its base's name, else its primitive type. */
    public static QName getBaseTypeQName(Datatype type)
    {
	// A base name wins over the primitive; a type with neither gives null.
	if (type.getBaseName() != null)
	    return type.getBaseName();
	return type.getPrimitive() == null ? null : QName.create(BuiltIns.XSD, type.getPrimitive());
    }
}
