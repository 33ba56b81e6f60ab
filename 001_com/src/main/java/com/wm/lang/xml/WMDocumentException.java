package com.wm.lang.xml;

import com.wm.util.LocalizedException;
import com.wm.util.LocalizedExceptionInfo;

/**
 * Raised when a document cannot be read or its tree is used in a way it does not allow.
 */
public class WMDocumentException extends LocalizedException
{
    public WMDocumentException(String message)
    {
	super(message);
    }

    public WMDocumentException(LocalizedExceptionInfo info)
    {
	super(info);
    }

    /**
     * For a message with a single substitution value; the constructor below takes several.
     */
    public WMDocumentException(Class bundleClass, String key, String sourceID, String substitution)
    {
	super(bundleClass, key, sourceID, substitution);
    }

    /**
     * Several substitution values, filled into the message in array order.
     */
    public WMDocumentException(Class bundleClass, String key, String sourceID, Object[] substitutions)
    {
	super(bundleClass, key, sourceID, substitutions);
    }
}
