package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * Makes content types from their data: simple or complex types, or references to them.
 */
public class ContentTypeFactory
{
    public static ContentType create(Namespace ns, IData data)
    {
	if (data == null)
	    return null;
	IDataCursor c = data.getCursor();
	// Only data marked COMPLEX becomes a complex type. Anything else, SCHEMA included, goes to
	// DatatypeFactory.
	int kind = IDataUtil.getInt(c, TypeDef.KEY_CONTENTTYPE, ContentType.SIMPLE);
	boolean ref = c.first(WmComplexTypeRef.KEY_REF);
	c.destroy();
	if (kind != ContentType.COMPLEX)
	    return DatatypeFactory.create(ns, data);
	// The reference key alone chooses a reference over a full type. ns is not passed on.
	ComplexType t = ref ? new WmComplexTypeRef(null, null) : new WmComplexType();
	t.setFromData(data);
	return t;
    }

    public static ContentType create(Namespace ns, Values values)
    {
	return create(ns, (IData)values);
    }
}
