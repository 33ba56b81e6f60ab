package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.WmTag;

/**
 * An open record with no declared fields, for an element of anyType.
 */
public class ObjectBuilder extends BuilderImpl
{
    public NSField build(WmTag tag, Context context)
    {
	NSRecord rec = new NSRecord(context.getNamespace(), fieldName(tag, context), NSField.DIM_SCALAR);
	apply(rec, tag, context);
	// Open so instances may hold any fields; no fields are declared.
	rec.setClosed(false);
	return rec;
    }
}
