package com.wm.soap.coder;

import com.wm.util.LocalizedException;

/**
 * Raised when coders or encoding styles are registered wrongly.
 */
public class SoapCoderException extends LocalizedException
{
    public SoapCoderException(String message)
    {
	super(message);
    }

    /**
     * key names an entry of bundleClass, such as those of SoapCoderExceptionBundle.
     */
    public SoapCoderException(Class bundleClass, String key, String sourceID, String substitution)
    {
	super(bundleClass, key, sourceID, substitution);
    }
}
