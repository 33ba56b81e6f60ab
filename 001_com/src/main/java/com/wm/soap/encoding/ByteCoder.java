package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * xsd:byte to and from Byte.
 */
public class ByteCoder extends BaseTypeCoder implements ISimpleTypeCoder
{
    public String encode(Object data)
    {
	return data == null ? null : data.toString();
    }

    public Object decode(String data)
    {
	if (data == null)
	    return null;
	// Text outside -128..127, or not a number, throws NumberFormatException.
	return Byte.valueOf(data.trim());
    }

    public Class getJavaClass()
    {
	return Byte.class;
    }
}
