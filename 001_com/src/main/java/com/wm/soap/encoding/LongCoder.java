package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * xsd:long (and xsd:unsignedInt) to and from Long.
 */
public class LongCoder extends BaseTypeCoder implements ISimpleTypeCoder
{
    public String encode(Object data)
    {
	return data == null ? null : data.toString();
    }

    public Object decode(String data)
    {
	if (data == null)
	    return null;
	// Text outside the long range, or not a number, throws NumberFormatException.
	return Long.valueOf(data.trim());
    }

    public Class getJavaClass()
    {
	return Long.class;
    }
}
