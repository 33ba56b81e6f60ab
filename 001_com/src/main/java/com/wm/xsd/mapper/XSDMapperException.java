package com.wm.xsd.mapper;

import com.wm.util.LocalizedException;

/**
 * Raised when document types cannot be mapped to XML Schema.
 */
public class XSDMapperException extends LocalizedException
{
    public XSDMapperException(String message)
    {
	super(message);
    }

    public XSDMapperException(LocalizedException cause)
    {
	// Keeps the cause's localized info when it has one. Otherwise its message becomes the single
	// substitution of WRAPPED, whose text "{0}" shows the message unchanged, with "" as the source
	// ID.
	super(cause.getInfo() != null ? cause.getInfo() : new com.wm.util.LocalizedExceptionInfo(
	    com.wm.xsd.mapper.resources.MapperExceptionBundle.class, com.wm.xsd.mapper.resources.MapperExceptionBundle.WRAPPED, "", cause.getMessage()));
    }

    public XSDMapperException(Class bundleClass, String key, String sourceID, String substitution)
    {
	super(bundleClass, key, sourceID, substitution);
    }
}
