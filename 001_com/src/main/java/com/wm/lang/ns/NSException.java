package com.wm.lang.ns;

import com.wm.util.LocalizedException;

/**
 * Raised when a namespace operation cannot be done.
 */
public class NSException extends LocalizedException
{
    public NSException(String message)
    {
	super(message);
    }

    /**
     * The localized forms name a bundle class and key instead of a text, with one substitution or
     * an array.
     */
    public NSException(Class bundleClass, String key, String sourceID, String substitution)
    {
	super(bundleClass, key, sourceID, substitution);
    }

    public NSException(Class bundleClass, String key, String sourceID, Object[] substitutions)
    {
	super(bundleClass, key, sourceID, substitutions);
    }
}
