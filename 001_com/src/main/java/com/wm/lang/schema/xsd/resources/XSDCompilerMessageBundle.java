/*
 * Maps the XSD compiler's message keys to English message texts. Each key is a public constant
 * holding the decimal string of a number from 9701 to 9721. The contents table pairs every one of
 * those constants with its text, and some texts carry positional placeholders such as {0}.
 * getContents hands that shared table to the B2BListResourceBundle base class, and getFacility
 * supplies a fixed facility number for the bundle.
 */
package com.wm.lang.schema.xsd.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message texts reported by the XSD compiler, keyed by message number.
 */
public class XSDCompilerMessageBundle extends B2BListResourceBundle
{

	/**
	 * Keys are built with String.valueOf during class initialization, so 9701 becomes the string
	 * "9701". They are not compile-time constants, so they must stay declared above contents; that
	 * way they are already set when the table is built.
	 */
	public static final String MESSAGE_DUPLICATE_DECL_IN_ANOTHER_SCHEMA = 
	

		String.valueOf(9701);
	
	public static final String MESSAGE_DUPLICATE_DEF_IN_ANOTHER_SCHEMA = 
	

		String.valueOf(9702);

	
	public static final String MESSAGE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA =
	

		String.valueOf(9703);

	public static final String MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA = 
	

		String.valueOf(9704);

	
	public static final String MESSAGE_MISSING_DEFINITION = 
	

		String.valueOf(9705);
	
	public static final String  MESSAGE_MISSING_DECLARATION = 
	

		String.valueOf(9706);

	public static final String MESSAGE_MISSING_BASE_TYPE_DEFINITION =
	

		String.valueOf(9707);

	public static final String  MESSAGE_TYPE_DERIVATION_NOT_OK = 
	

		String.valueOf(9708);

	public static final String  MESSAGE_MISSING_RESTRICTED_ATTRIBUTE_DECL = 
	

		String.valueOf(9709);

	public static final String MESSAGE_MISSING_PROHIBITED_ATTRIBUTE_DECL = 
	

		String.valueOf(9710);

	public static final String  MESSAGE_MISSING_BUILT_IN_TYPE = 
	

		String.valueOf(9711);

	public static final String MESSAGE_INCORRECT_FACETS =
	

		String.valueOf(9712);

	public static final String MESSAGE_UNABLE_TO_RESOLVE_QNAME = 
	

		String.valueOf(9713);

	public static final String  MESSAGE_RECURSIVE_EQUIVCLASS = 
	

		String.valueOf(9714);
	
	public static final String  MESSAGE_MISSING_EQUIVCLASS_DECLARATION = 
	

		String.valueOf(9715);

	public static final String MESSAGE_INCORRECT_OCCURRENCE = 
	

		String.valueOf(9716);

	public static final String  MESSAGE_INVALID_SYNTAX =
	

		String.valueOf(9717);
	
	public static final String MESSAGE_INVALID_ATTRIBUTE_WILDCARD_RESTRICTION = 
	

		String.valueOf(9718);

	public static final String MESSAGE_INVALID_ATTRIBUTE_WILDCARD_EXTENSION = 
	

		String.valueOf(9719);
	
	public static final String MESSAGE_DEFAULT_FIXED_CANNOT_COEXIST = 
	

		String.valueOf(9720);

	/**
	 * This is the last key, 9721. A new message needs both a constant here and a matching row in
	 * contents.
	 */
	public static final String MESSAGE_SCHEMA_NOT_REGISTERED =
		String.valueOf(9721);

	/**
	 * Returns the static table itself, not a copy, so any change a caller makes to its rows is
	 * seen by every later lookup.
	 */
	public Object [][] getContents ()
	{
		return contents;
	}

	/**
	 * Fixed facility number. The exception bundle in the same package returns the same value.
	 */
	public int getFacility ()
	{
		return 82;
	}

	/**
	 * Each row is a key followed by its text, and the 21 rows use each constant exactly once.
	 * Placeholders are positional: the 9712 text expects two arguments, {0} and {1}.
	 */
	static final Object[][] contents =
	    {
		{ MESSAGE_DUPLICATE_DECL_IN_ANOTHER_SCHEMA,     "Duplicate declaration found in schema {0} with the same target namespace."},
		{ MESSAGE_DUPLICATE_DEF_IN_ANOTHER_SCHEMA,      "Duplicate definition found in schema {0} with the same target namespace."},
		{ MESSAGE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA,  "Duplicate declaration found in this schema definition"},
		{ MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA,	"Duplicate definition found in this schema definition"},
		{ MESSAGE_MISSING_DEFINITION,	"Definition not found"},
		{ MESSAGE_MISSING_DECLARATION, "Declaration not found"},
		{ MESSAGE_MISSING_BASE_TYPE_DEFINITION, "Base type definition not found"},
		{ MESSAGE_TYPE_DERIVATION_NOT_OK, "Type derivation not OK"},
		{ MESSAGE_MISSING_RESTRICTED_ATTRIBUTE_DECL, "Type derivation not OK: attribute declaration to be restricted is not found in the base type definition"},
		{ MESSAGE_MISSING_PROHIBITED_ATTRIBUTE_DECL, "Type derivation not OK: attribute declaration to be prohibited is not found in the base type definition"},
		{ MESSAGE_MISSING_BUILT_IN_TYPE, "Built-in type not found for {0}"},
		{ MESSAGE_INCORRECT_FACETS, "Incorrect facet (s) specified: {0} throws {1}"},
		{ MESSAGE_UNABLE_TO_RESOLVE_QNAME, "Unable to resolve QName"},
		{ MESSAGE_RECURSIVE_EQUIVCLASS, "Equivalence class affiliation is recursive"},
		{ MESSAGE_MISSING_EQUIVCLASS_DECLARATION, "Equivalence class element declaration not found"},
		{ MESSAGE_INCORRECT_OCCURRENCE, "\"maxOccurs\" is less than \"minOccurs\""},
		{ MESSAGE_INVALID_SYNTAX, "Invalid syntax"},
		{ MESSAGE_INVALID_ATTRIBUTE_WILDCARD_RESTRICTION, "Invalid attribute wild card restriction"},
		{ MESSAGE_INVALID_ATTRIBUTE_WILDCARD_EXTENSION, "Invalid attribute wild card extension"},
		{ MESSAGE_DEFAULT_FIXED_CANNOT_COEXIST, "Cannot specify both fixed and default value for attribute declaration"},
		{ MESSAGE_SCHEMA_NOT_REGISTERED, "Schema could not be registered: {0}"}
	};

}
