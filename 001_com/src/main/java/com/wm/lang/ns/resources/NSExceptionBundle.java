package com.wm.lang.ns.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Texts of the exceptions of the namespace layer.
 */
public class NSExceptionBundle extends B2BListResourceBundle
{
    /**
     * A message number kept as text, since bundle keys are strings.
     */
    public static final String MSG_NAME_COLLISION = String.valueOf(9001);

    static final Object[][] contents = {
	{MSG_NAME_COLLISION, "Name collision: the component is already defined in {0}"},
    };

    public int getFacility()
    {
	return 82;
    }

    protected Object[][] getContents()
    {
	return contents;
    }
}
