package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.schema.WmTag;

/**
 * A closed record for an element of complex type (a nillable simple one too).
 */
public class RecordBuilder extends BuilderImpl
{
    public NSField build(WmTag tag, Context context)
    {
	// The used builder's result is returned unchanged.
	if (usingBuilder != null)
	    return usingBuilder.build(tag, context);
	return record(tag, context, true, false);
    }
}
