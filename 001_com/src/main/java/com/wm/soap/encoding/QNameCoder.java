package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * xsd:QName to and from QName; the prefix stands in for the namespace, as no element is at hand to resolve it.
 */
public class QNameCoder extends BaseTypeCoder implements ISimpleTypeCoder
{
    public String encode(Object data)
    {
	return data == null ? null : (data instanceof com.wm.util.QName ? ((com.wm.util.QName)data).getNCName() : data.toString());
    }

    public Object decode(String data)
    {
	if (data == null)
	    return null;
	data = data.trim();
	int colon = data.indexOf(0x3a);
	return com.wm.util.QName.create(colon < 0 ? null : data.substring(0, colon), data.substring(colon + 1));
    }

    public Class getJavaClass()
    {
	return com.wm.util.QName.class;
    }
}
