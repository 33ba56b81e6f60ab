package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;

/**
 * XML documents: the root element written as it is. The SOAP encoder and decoder write and read their parts element by element.
 */
public class DocumentCoder extends BaseTypeCoder
{
    public Class getJavaClass()
    {
	// This coder has no text form; only its Java class is given.
	return com.wm.lang.xml.Document.class;
    }
}
