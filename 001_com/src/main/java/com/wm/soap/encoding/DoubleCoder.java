package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * xsd:double to and from Double (INF written as such).
 */
public class DoubleCoder extends BaseTypeCoder implements ISimpleTypeCoder
{
    public String encode(Object data)
    {
	// "-Infinity" becomes "-INF"; "NaN" stays as it is, and Double.valueOf reads it back.
	return data == null ? null : data.toString().replace("Infinity", "INF");
    }

    public Object decode(String data)
    {
	if (data == null)
	    return null;
	data = data.trim();
	// INF and -INF are mapped back to the names Double.valueOf accepts.
	return Double.valueOf(data.equals("INF") ? "Infinity" : data.equals("-INF") ? "-Infinity" : data);
    }

    public Class getJavaClass()
    {
	return Double.class;
    }
}
