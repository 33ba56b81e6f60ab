package com.wm.soap.coder.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Texts of the errors in registering SOAP coders.
 */
public class SoapCoderExceptionBundle extends B2BListResourceBundle
{
    /**
     * Keys are numbers held as strings, e.g. "9101", and they index contents.
     */
    public static final String DUPLICATE_ENTRY = String.valueOf(9101);
    public static final String DUPLICATE_JAVATYPE_CODER = String.valueOf(9102);
    public static final String DIFFERENT_SCHEMATYPE_CODER = String.valueOf(9103);
    public static final String UNREGISTERED_JAVA_TYPE = String.valueOf(9104);
    public static final String UNREGISTERED_SCHEMA_TYPE = String.valueOf(9105);

    /**
     * {0} in each text is a placeholder for the substitution given with the exception.
     */
    static final Object[][] contents = {
	{DUPLICATE_ENTRY, "Encoding style {0} is registered already"},
	{DUPLICATE_JAVATYPE_CODER, "A coder for Java type {0} is registered already"},
	{DIFFERENT_SCHEMATYPE_CODER, "A different coder for schema type {0} is registered already"},
	{UNREGISTERED_JAVA_TYPE, "No coder is registered for Java type {0}"},
	{UNREGISTERED_SCHEMA_TYPE, "No coder is registered for schema type {0}"},
    };

    public int getFacility()
    {
	return 76;
    }

    protected Object[][] getContents()
    {
	return contents;
    }
}
