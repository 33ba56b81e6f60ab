package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * xsd:decimal to and from BigDecimal.
 */
public class BigDecimalCoder extends BaseTypeCoder implements ISimpleTypeCoder
{
    public String encode(Object data)
    {
	// toPlainString avoids exponent form: 1E+3 is written "1000".
	return data == null ? null : (data instanceof java.math.BigDecimal ? ((java.math.BigDecimal)data).toPlainString() : data.toString());
    }

    public Object decode(String data)
    {
	if (data == null)
	    return null;
	// Surrounding whitespace is ignored; malformed text throws NumberFormatException.
	return new java.math.BigDecimal(data.trim());
    }

    public Class getJavaClass()
    {
	return java.math.BigDecimal.class;
    }
}
