package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;

/**
 * Documents (IData): one element per key, in order. The SOAP encoder and decoder write and read their parts element by element.
 */
public class BasicDataCoder extends BaseTypeCoder
{
    public Class getJavaClass()
    {
	// This class serves as the item class of arrays of documents.
	return com.wm.data.IData.class;
    }
}
