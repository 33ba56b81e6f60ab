package com.wm.soap.coder.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Resource bundle containing the SOAP coder runtime exception messages.
 */
public class SoapCoderRuntimeExceptionBundle extends B2BListResourceBundle {

	/**
	 * Fixed facility value returned for this bundle; the numeric message keys below are grouped
	 * under it.
	 */
	public int getFacility() { return 0x4c; }
	
	/**
	 * Returns the shared static table itself, so callers must not modify the array or its rows.
	 */
	public Object[][] getContents() {
		return contents;
	}
	
	/**
	 * Keys are message numbers held as strings; each constant needs a matching row in contents,
	 * and no key is defined for 9207.
	 */
	public static final String	NO_ENCODING_STYLE = String.valueOf( 9201 );
		// SOAP Message Coder cannot decode message; no encoding style is specified

	public static final String	RUNTIME_EXCEPTION = String.valueOf( 9202 );
		// SOAP Message Coder failure; a RuntimeException was thrown in the SOAP Coder

	public static final String	NUMBER_FORMAT_EXCEPTION = String.valueOf( 9203 );
		// SOAP Message Coder cannot decode message; Invalid number {0}

	public static final String	TYPE_MISMATCH_DUPLICATES = String.valueOf( 9204 );
		// SOAP Message Coder cannot encode output data; pipeline does not match output signature, duplicate variable {0} in pipeline

	public static final String	NCNAME = String.valueOf( 9205 );
		// SOAP Message Coder cannot encode variable {0}; variable does not have a valid XML name

	public static final String	NO_ENCODING_REGISTRY = String.valueOf( 9206 );
		// SOAP Message Coder error; no coder is registered for encoding style {0}

	public static final String	NO_TYPE_CODER = String.valueOf( 9208 );
		// SOAP Message Coder cannot decode message; cannot determine type of element {0}

	public static final String	CREATE_ARRAY = String.valueOf( 9209 );
		// SOAP Message Coder cannot decode message; unable to create array for arrayType attribute value {0}

	public static final String	INVALID_ARRAY_TYPE = String.valueOf( 9210 );
		// SOAP Message Coder cannot decode message; arrayType attribute value {0} is malformed

	public static final String	TYPE_MISMATCH_MISSING = String.valueOf( 9211 );
		// SOAP Message Coder cannot encode output data; pipeline does not match output signature, required variable {0} is missing

	public static final String	TYPE_MISMATCH_EXTRAS = String.valueOf( 9212 );
		// SOAP Message Coder cannot encode output data; pipeline does not match output signature, extra variable {0} in pipeline

	static final Object[][] contents = {
	  {NO_ENCODING_STYLE, "SOAP Message Coder cannot decode message; no encoding style is specified"},
	  {RUNTIME_EXCEPTION, "SOAP Message Coder failure; a RuntimeException was thrown in the SOAP Coder"},
	  {NUMBER_FORMAT_EXCEPTION, "SOAP Message Coder cannot decode message; Invalid number {0}"},
	  {TYPE_MISMATCH_DUPLICATES, "SOAP Message Coder cannot encode output data; pipeline does not match output signature, duplicate variable {0} in pipeline"},
	  {NCNAME, "SOAP Message Coder cannot encode variable {0}; variable does not have a valid XML name"},
	  {NO_ENCODING_REGISTRY, "SOAP Message Coder error; no coder is registered for encoding style {0} "},
	  {NO_TYPE_CODER, "SOAP Message Coder cannot decode message; cannot determine type of element {0}"},
	  {CREATE_ARRAY, "SOAP Message Coder cannot decode message; unable to create array for arrayType attribute value {0}"},
	  {INVALID_ARRAY_TYPE, "SOAP Message Coder cannot decode message; arrayType attribute value {0} is malformed"},
	  {TYPE_MISMATCH_MISSING, "SOAP Message Coder cannot encode output data; pipeline does not match output signature, required variable {0} is missing"},
	  {TYPE_MISMATCH_EXTRAS, "SOAP Message Coder cannot encode output data; pipeline does not match output signature, extra variable {0} in pipeline"}
	};
}
