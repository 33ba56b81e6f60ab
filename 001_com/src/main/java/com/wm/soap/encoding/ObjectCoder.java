package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;

/**
 * xsd:anyType: the type of each value decides how it is written. The SOAP encoder and decoder write and read their parts element by element.
 */
public class ObjectCoder extends BaseTypeCoder
{
    public Class getJavaClass()
    {
	// Arrays of this type are built as Object[].
	return Object.class;
    }
}
