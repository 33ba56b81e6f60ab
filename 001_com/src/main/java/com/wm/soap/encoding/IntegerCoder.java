package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * xsd:int (and xsd:unsignedShort) to and from Integer.
 */
public class IntegerCoder extends BaseTypeCoder implements ISimpleTypeCoder
{
    public String encode(Object data)
    {
	return data == null ? null : data.toString();
    }

    public Object decode(String data)
    {
	if (data == null)
	    return null;
	// Text outside the int range, or not a number, throws NumberFormatException.
	return Integer.valueOf(data.trim());
    }

    public Class getJavaClass()
    {
	return Integer.class;
    }
}
