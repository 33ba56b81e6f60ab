package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * xsd:string and the types written as strings.
 */
public class StringCoder extends BaseTypeCoder implements ISimpleTypeCoder
{
    public String encode(Object data)
    {
	return data == null ? null : data.toString();
    }

    public Object decode(String data)
    {
	if (data == null)
	    return null;
	// The text is kept exactly, whitespace included, unlike the numeric coders, which trim.
	return data;
    }

    public Class getJavaClass()
    {
	return String.class;
    }
}
