package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * soapenc:base64 and xsd:base64Binary to and from byte arrays.
 */
public class Base64Coder extends BaseTypeCoder implements ISimpleTypeCoder
{
    public String encode(Object data)
    {
	// A value that isn't a byte[] is written through toString and is not Base64-encoded.
	return data == null ? null : (data instanceof byte[] ? java.util.Base64.getEncoder().encodeToString((byte[])data) : data.toString());
    }

    public Object decode(String data)
    {
	if (data == null)
	    return null;
	// Surrounding whitespace is trimmed, and the MIME decoder skips line breaks inside the text.
	return java.util.Base64.getMimeDecoder().decode(data.trim());
    }

    public Class getJavaClass()
    {
	return byte[].class;
    }
}
