/*
 * Maps the schema-reading exception keys, the strings for 9801 to 9805, to message texts that each
 * take one argument, {0}. getContents exposes the shared table, and getFacility returns the same
 * facility number as the compiler message bundle.
 */
package com.wm.lang.schema.xsd.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Error messages for the exceptions thrown while reading schema documents.
 */
public class XSDExceptionBundle extends B2BListResourceBundle
{

	public static final String UNABLE_TO_PARSE = 
	

		String.valueOf(9801);
	
	public static final String NOT_A_VALID_SCHEMA = 
	

		String.valueOf(9802);
	
	public static final String FUTURE_SUPPORT = 
	

		String.valueOf(9803);

	public static final String FUTURE_SUPPORT_REDEFINE = 
	
	

		String.valueOf(9804);
	
	public static final String FILE_NOT_FOUND =
	

		String.valueOf(9805);

	public Object [][] getContents ()
	{
		return contents;
	}

	public int getFacility ()
	{
		return 82;
	}

	/**
	 * As in the compiler bundle, the key constants above must be initialized before this table is
	 * built. Their earlier declaration ensures this.
	 */
	static final Object[][] contents = {
		{ UNABLE_TO_PARSE, "{0}: unable to parse root element" },
		{ NOT_A_VALID_SCHEMA, "{0}: not a valid schema definition document" },
		{ FUTURE_SUPPORT,
		  "{0} - this schema definition is written using syntaxes from the W3C" +
		  " XML Schema Proposed Recommendation drafts, dated March 2001 or later." +
		  " WebMethods Integration Server does not support this version and will" +
		  " support it in the near future" },
		{ FUTURE_SUPPORT_REDEFINE,
		  "Detected use of \"redefine\" in {0} - webMethods Integration Server does not support it." },
		{ FILE_NOT_FOUND, "The system cannot find {0}" }
	};
		
}
