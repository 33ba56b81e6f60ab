package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.schema.WmTag;

/**
 * Makes the field of a document type that stands for a declaration.
 */
public interface Builder
{
    /**
     * A null result adds no field to the enclosing record.
     */
    NSField build(WmTag tag, Context context);

    /** Sets a builder this one hands (part of) its work to. */
    void setUsingBuilder(Builder builder);
}
