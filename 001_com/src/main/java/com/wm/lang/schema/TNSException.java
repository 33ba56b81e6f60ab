package com.wm.lang.schema;

import com.wm.util.LocalizedException;

/**
 * Raised when a component would clash with one already in its target namespace.
 */
public class TNSException extends LocalizedException
{
    private String details;

    /** @param details what clashed, one a line */
    public TNSException(String message, String details)
    {
	// With details, they follow the message on a new line.
	super(details == null ? message : message + "\n" + details);
	this.details = details;
    }

    public TNSException(Class bundleClass, String key, String sourceID, String location, String name)
    {
	super(bundleClass, key, sourceID, new Object[] { location, name });
	// The location doubles as the details.
	details = location;
    }

    public String getDetails()
    {
	return details;
    }
}
