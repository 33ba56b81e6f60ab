package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * xsd:boolean ("true", "false", "1", "0") to and from Boolean.
 */
public class BooleanCoder extends BaseTypeCoder implements ISimpleTypeCoder
{
    public String encode(Object data)
    {
	return data == null ? null : data.toString();
    }

    public Object decode(String data)
    {
	if (data == null)
	    return null;
	data = data.trim();
	// Only "true" and "1" give true. Anything else, "TRUE" included, gives false.
	return Boolean.valueOf(data.equals("true") || data.equals("1"));
    }

    public Class getJavaClass()
    {
	return Boolean.class;
    }
}
