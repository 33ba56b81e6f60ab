package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * xsd:short (and xsd:unsignedByte) to and from Short.
 */
public class ShortCoder extends BaseTypeCoder implements ISimpleTypeCoder
{
    public String encode(Object data)
    {
	return data == null ? null : data.toString();
    }

    public Object decode(String data)
    {
	if (data == null)
	    return null;
	// Text outside the short range, or not a number, throws NumberFormatException.
	return Short.valueOf(data.trim());
    }

    public Class getJavaClass()
    {
	return Short.class;
    }
}
