package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;

/**
 * XML elements: written as they are. The SOAP encoder and decoder write and read their parts element by element.
 */
public class ElementNodeCoder extends BaseTypeCoder
{
    public Class getJavaClass()
    {
	// This coder has no text form; only its Java class is given.
	return com.wm.lang.xml.ElementNode.class;
    }
}
