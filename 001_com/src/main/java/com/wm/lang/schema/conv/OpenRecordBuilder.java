package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.WmTag;

/**
 * An open record, for content with wildcards: instances may hold fields not declared.
 */
public class OpenRecordBuilder extends BuilderImpl
{
    public NSField build(WmTag tag, Context context)
    {
	// Whatever the used builder makes, a record result is reopened.
	NSField f = usingBuilder != null ? usingBuilder.build(tag, context) : record(tag, context, false, false);
	if (f instanceof NSRecord)
	    ((NSRecord)f).setClosed(false);
	return f;
    }
}
