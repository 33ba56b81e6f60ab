package com.wm.lang.ns;

import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

/**
 * The kind of a service (flow, java, spec, ...) and its subtype.
 */
public class NSServiceType
{
    public static final String KEY_NSS_TYPE = "svc_type";
    public static final String KEY_NSS_SUBTYPE = "svc_subtype";
    public static final String SVC_SPEC = "spec";

    private final String type;
    private final String subtype;

    NSServiceType(String type, String subtype)
    {
	this.type = type;
	// subtype is never null, so equals and hashCode call it directly. type may be null.
	this.subtype = subtype == null ? "default" : subtype;
    }

    public static NSServiceType create(String type, String subtype)
    {
	// Each call makes a new instance, so compare types with equals, not ==.
	return new NSServiceType(type, subtype);
    }

    public static NSServiceType create(Values values)
    {
	return new NSServiceType(values.getString(KEY_NSS_TYPE), values.getString(KEY_NSS_SUBTYPE));
    }

    public static NSServiceType create(IDataCursor c)
    {
	return new NSServiceType(IDataUtil.getString(c, KEY_NSS_TYPE), IDataUtil.getString(c, KEY_NSS_SUBTYPE));
    }

    public String getType()
    {
	return type;
    }

    public String getSubtype()
    {
	return subtype;
    }

    public boolean isSpecService()
    {
	return SVC_SPEC.equals(type);
    }

    /** Writes the type into values. */
    public void setValues(Values values)
    {
	values.put(KEY_NSS_TYPE, type);
	// The subtype written is "default" when none was given.
	values.put(KEY_NSS_SUBTYPE, subtype);
    }

    /** Writes the type through the cursor. */
    public void setData(IDataCursor c)
    {
	IDataUtil.put(c, KEY_NSS_TYPE, type);
	IDataUtil.put(c, KEY_NSS_SUBTYPE, subtype);
    }

    public boolean equals(Object o)
    {
	// String.valueOf turns a null type into "null", so two types with null names are equal.
	return o instanceof NSServiceType && String.valueOf(type).equals(String.valueOf(((NSServiceType)o).type))
	    && subtype.equals(((NSServiceType)o).subtype);
    }

    public int hashCode()
    {
	return String.valueOf(type).hashCode() ^ subtype.hashCode();
    }

    public String toString()
    {
	return type + "/" + subtype;
    }
}
