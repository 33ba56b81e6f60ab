package com.wm.lang.schema.tx;

import com.wm.lang.ns.NSSchema;

/**
 * Turns a schema written in another language into a schema node.
 */
public interface Translator
{
    /**
     * Builds the node from whatever source the implementation holds; any failure is thrown.
     */
    NSSchema translate()
	throws Exception;
}
