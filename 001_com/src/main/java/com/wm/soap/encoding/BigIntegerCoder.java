package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * xsd:integer and its unbounded subtypes to and from BigInteger.
 */
public class BigIntegerCoder extends BaseTypeCoder implements ISimpleTypeCoder
{
    public String encode(Object data)
    {
	return data == null ? null : data.toString();
    }

    public Object decode(String data)
    {
	if (data == null)
	    return null;
	// Surrounding whitespace is ignored; non-integer text throws NumberFormatException.
	return new java.math.BigInteger(data.trim());
    }

    public Class getJavaClass()
    {
	return java.math.BigInteger.class;
    }
}
