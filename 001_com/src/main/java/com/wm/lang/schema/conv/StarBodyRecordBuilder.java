package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.schema.WmTag;

/**
 * A record holding the text of the element in a *body field, for simple content with attributes
 * and for mixed content.
 */
public class StarBodyRecordBuilder extends BuilderImpl
{
    public NSField build(WmTag tag, Context context)
    {
	// Closed, with *body after the attributes and before the child elements.
	return record(tag, context, true, true);
    }
}
