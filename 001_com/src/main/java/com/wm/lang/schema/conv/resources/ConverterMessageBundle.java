package com.wm.lang.schema.conv.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Texts of the errors of the schema-to-document-type conversion.
 */
public class ConverterMessageBundle extends B2BListResourceBundle
{
    /**
     * Each code is a key of contents; {0} takes the argument given with the error.
     */
    public static final String MESSAGE_BUILDER_NOT_FOUND = String.valueOf(9401);
    public static final String MESSAGE_DUPLICATE_RECORD = String.valueOf(9402);
    public static final String MESSAGE_ANGRY_SERVER = String.valueOf(9403);
    public static final String MESSAGE_MISSING_ROOT_ELEMENT = String.valueOf(9404);
    public static final String CONTENT_TYPE_RECURSION = String.valueOf(9405);

    /**
     * Each code must appear once, paired with its text.
     */
    static final Object[][] contents = {
	{MESSAGE_BUILDER_NOT_FOUND, "No field can be built for content of rule {0}"},
	{MESSAGE_DUPLICATE_RECORD, "Document type {0} already exists"},
	{MESSAGE_ANGRY_SERVER, "The document type could not be saved: {0}"},
	{MESSAGE_MISSING_ROOT_ELEMENT, "Root element {0} is not declared"},
	{CONTENT_TYPE_RECURSION, "The content type refers to itself"},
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
