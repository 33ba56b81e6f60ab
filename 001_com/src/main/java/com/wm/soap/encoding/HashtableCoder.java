package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;

/**
 * Hashtables: one element per key. The SOAP encoder and decoder write and read their parts element by element.
 */
public class HashtableCoder extends BaseTypeCoder
{
    public Class getJavaClass()
    {
	// This coder has no text form; only its Java class is given.
	return java.util.Hashtable.class;
    }
}
