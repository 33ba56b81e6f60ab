package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.schema.WmTag;

/**
 * A string field for an element of simple type, with that type as its content type.
 */
public class FieldBuilder extends BuilderImpl
{
    public NSField build(WmTag tag, Context context)
    {
	NSField f = new NSField(context.getNamespace(), fieldName(tag, context), NSField.FIELD_STRING, NSField.DIM_SCALAR);
	apply(f, tag, context);
	// The declared type is kept as is, so a reference to a named simple type stays a reference.
	if (tag.getType() != null)
	    f.setContentType(tag.getType());
	return f;
    }
}
