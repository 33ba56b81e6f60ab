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
	if (data == null)
	    return null;
	if (!(data instanceof com.wm.util.QName))
	    return data.toString();
	com.wm.util.QName qname = (com.wm.util.QName)data;
	String prefix = qname.getNamespace();
	// The namespace is written in the prefix position just as it stands.
	return prefix == null || prefix.length() == 0 ? qname.getNCName() : prefix + ":" + qname.getNCName();
    }

    public Object decode(String data)
    {
	if (data == null)
	    return null;
	data = data.trim();
	int colon = data.indexOf(0x3a);
	// "a:b" gives namespace "a" and name "b". Without a colon the namespace is null and the whole
	// text is the name.
	return com.wm.util.QName.create(colon < 0 ? null : data.substring(0, colon), data.substring(colon + 1));
    }

    public Class getJavaClass()
    {
	return com.wm.util.QName.class;
    }
}
