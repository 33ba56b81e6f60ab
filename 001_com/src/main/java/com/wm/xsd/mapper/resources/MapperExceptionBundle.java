package com.wm.xsd.mapper.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Texts of the errors and warnings of mapping document types to XML Schema.
 */
public class MapperExceptionBundle extends B2BListResourceBundle
{
    /**
     * Keys are the numbers as strings. Each must match an entry of contents, or lookups find no
     * text.
     */
    public static final String CANNOT_CONVERT_TABLE_TO_XSD = String.valueOf(9501);
    public static final String CANNOT_GET_RECORD = String.valueOf(9502);
    public static final String DUP_ATTR = String.valueOf(9503);
    public static final String DUP_STAR_BODY = String.valueOf(9504);
    public static final String INVALID_CONTENT_MODEL = String.valueOf(9505);
    public static final String PREFIX_WO_NAMESPACE = String.valueOf(9506);
    public static final String RPC_RECORD_NO_OPEN = String.valueOf(9507);
    public static final String TARGET_TYPE_NOT_FOUND = String.valueOf(9508);
    public static final String TWO_DIM_ATTR = String.valueOf(9509);
    public static final String WARNING_RECURSIVE_DOC = String.valueOf(9510);
    public static final String WRAPPED = String.valueOf(9511);

    /**
     * {0} is replaced by the substitution given with the key, such as a field or document name.
     */
    static final Object[][] contents = {
	{CANNOT_CONVERT_TABLE_TO_XSD, "Field {0} is a table, which XML Schema cannot express without SOAP arrays"},
	{CANNOT_GET_RECORD, "Document type {0} does not exist"},
	{DUP_ATTR, "Document {0} holds an attribute field twice"},
	{DUP_STAR_BODY, "Document {0} holds more than one *body field"},
	{INVALID_CONTENT_MODEL, "Document {0} has both a *body field and element fields"},
	{PREFIX_WO_NAMESPACE, "Field {0} has a prefix but no XML namespace"},
	{RPC_RECORD_NO_OPEN, "Document {0} is open, which SOAP RPC encoding does not allow"},
	{TARGET_TYPE_NOT_FOUND, "Type {0} is not defined"},
	{TWO_DIM_ATTR, "Attribute field {0} is a list or a table"},
	{WARNING_RECURSIVE_DOC, "A document type refers to itself"},
	{WRAPPED, "{0}"},
    };

    public int getFacility()
    {
	// The facility of every message in this bundle.
	return 92;
    }

    protected Object[][] getContents()
    {
	return contents;
    }
}
