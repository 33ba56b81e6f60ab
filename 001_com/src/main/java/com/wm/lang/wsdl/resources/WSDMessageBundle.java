/*
 * Supplies the message texts for WSDL and schema errors as a list resource bundle. Each key is a
 * numeric message code turned into a String and paired with a text, and a {0} in the text takes
 * the offending file, field, port or type name. getContents returns the key/text pairs and
 * getFacility returns the fixed facility number 92, both for the B2BListResourceBundle base.
 */
package com.wm.lang.wsdl.resources;

import com.wm.util.B2BListResourceBundle;

public class WSDMessageBundle extends B2BListResourceBundle
{
    /**
     * Keys are decimal codes held as strings, so 9101 becomes "9101"; the codes here run from 9101
     * to 9112, and no constant is assigned 9110.
     */
    public static final String ELEMENT_AND_TYPE_CANNOT_COEXIST = String.valueOf(9101);
    public static final String NOT_A_VALID_WSD = String.valueOf(9102);
    public static final String UNABLE_TO_PARSE = String.valueOf(9103);
    public static final String NOT_SUPPORT_REDEFINE = String.valueOf(9104);
    public static final String NODE_IS_NULL = String.valueOf(9105);
    public static final String CANNOT_CONVERT_TABLE_TO_XSD = String.valueOf(9106);
    public static final String PORT_NULL_EXTENTED_ELEMENT = String.valueOf(9107);
    public static final String BASE_TYPE_IS_NULL = String.valueOf(9108);
    public static final String FILE_NOT_FOUND = String.valueOf(9109);
    public static final String INVALID_GENERATEXSD_PARAM = String.valueOf(9111);
    public static final String INVALID_SERVICE_SIGNATURE = String.valueOf(9112);

    /**
     * Each row pairs one key constant with its text, so a new message needs both a constant above
     * and a row here, or the constant has no text in this bundle; texts containing {0} expect one
     * argument when formatted.
     */
    static final Object[][] contents = {
        { ELEMENT_AND_TYPE_CANNOT_COEXIST,  "Cannot specify both 'element' and 'type'." },
        { NOT_A_VALID_WSD,  "{0}: not a valid web service description document" },
        { UNABLE_TO_PARSE,  "{0}: invalid file, unable to parse root element" },
        { NOT_SUPPORT_REDEFINE,  "Detected use of 'redefine' - webMethods Integration Server does not support it." },
        { NODE_IS_NULL, "Cannot find the specified Document Type or input/output parameter." },
        { CANNOT_CONVERT_TABLE_TO_XSD, "Field {0} is multi-dimensional which cannot be converted to xsd without using SOAP_ARRAY" },
        { PORT_NULL_EXTENTED_ELEMENT, "Port {0} is missing required extended element. " },
        { BASE_TYPE_IS_NULL, "SimpleType {0} does not have base type. " },
	{ FILE_NOT_FOUND,"The system cannot find {0}" },
        { INVALID_GENERATEXSD_PARAM, "Element must be a document type, service, or specification" },
        { INVALID_SERVICE_SIGNATURE, "The service does not have a valid signature" }
    };

    public int getFacility()
    {
        return 92;
    }

    public Object[][] getContents()
    {
        return contents;
    }
}
