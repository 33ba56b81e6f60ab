package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * xsd:hexBinary to and from byte arrays.
 */
public class HexBinaryCoder extends BaseTypeCoder implements ISimpleTypeCoder
{
    public String encode(Object data)
    {
	return data == null ? null : (data instanceof byte[] ? hex((byte[])data) : data.toString());
    }

    public Object decode(String data)
    {
	if (data == null)
	    return null;
	data = data.trim();
	// An odd last digit is dropped: "ABC" gives the single byte 0xAB.
	byte[] b = new byte[data.length() / 2];
	for (int i = 0; i < b.length; i++)
	    b[i] = (byte)Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
	return b;
    }

    static String hex(byte[] b)
    {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < b.length; i++)
	    sb.append(Character.forDigit((b[i] >> 4) & 15, 16)).append(Character.forDigit(b[i] & 15, 16));
	return sb.toString().toUpperCase();
    }

    public Class getJavaClass()
    {
	return byte[].class;
    }
}
