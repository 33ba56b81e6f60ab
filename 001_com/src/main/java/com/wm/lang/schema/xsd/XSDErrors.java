/*
 * Holds only constants: the error codes "XSDC-001" to "XSDC-016" that the XSD compiler reports,
 * and the English message text for most of them. A code and its message share the same name suffix
 * after CODE_ or MESSAGE_. The compiler's schema registration step goes on to "XSDC-017", which it
 * passes as a literal rather than through a constant here.
 */
package com.wm.lang.schema.xsd;

/**
 * Error codes and messages reported by the XSD compiler.
 */
public interface XSDErrors
{
	/**
	 * Each code is "XSDC-" plus a three-digit number, and no two codes repeat, so a code alone
	 * identifies the kind of error in a report.
	 */
	public static final String CODE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA = "XSDC-001";
	public static final String CODE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA = "XSDC-002";
    public static final String CODE_MISSING_DEFINITION                    = "XSDC-003";
    public static final String CODE_MISSING_DECLARATION                   = "XSDC-004";
    public static final String CODE_MISSING_BASE_TYPE_DEFINITION          = "XSDC-005";
    public static final String CODE_TYPE_DERIVATION_NOT_OK                = "XSDC-006";
    public static final String CODE_MISSING_BUILT_IN_TYPE                 = "XSDC-007";
    public static final String CODE_INCORRECT_FACETS                      = "XSDC-008";
    public static final String CODE_UNABLE_TO_RESOLVE_QNAME               = "XSDC-009";
    public static final String CODE_RECURSIVE_EQUIVCLASS                  = "XSDC-010";
    public static final String CODE_MISSING_EQUIVCLASS_DECLARATION        = "XSDC-011";
    public static final String CODE_INCORRECT_OCCURRENCE                 = "XSDC-012";
    public static final String CODE_INVALID_SYNTAX                        = "XSDC-013";

    /**
     * These three codes have no MESSAGE_ counterpart here, so their text has to come from
     * elsewhere.
     */
    public static final String CODE_INVALID_ATTRIBUTE_WILDCARD_RESTRICTION = "XSDC-014";
    public static final String CODE_INVALID_ATTRIBUTE_WILDCARD_EXTENSION = "XSDC-015";
	public static final String CODE_DEFAULT_FIXED_CANNOT_COEXIST = "XSDC-016";

	public static final String MESSAGE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA = "Duplicate declaration found in this schema definition";
	public static final String MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA = "Duplicate definition found in this schema definition";
    public static final String MESSAGE_MISSING_DEFINITION                    = "Definition not found";
    public static final String MESSAGE_MISSING_DECLARATION                   = "Declaration not found";
    public static final String MESSAGE_MISSING_BASE_TYPE_DEFINITION          = "Base type definition not found";
    public static final String MESSAGE_TYPE_DERIVATION_NOT_OK                = "Type derivation not OK";
    /**
     * These two messages have no matching code and start with ": ", so they read as a suffix after
     * the name of the attribute placed in front of them.
     */
    public static final String MESSAGE_MISSING_RESTRICTED_ATTRIBUTE_DECL      = ": attribute declaration to be restricted is not found in the base type definition";
    public static final String MESSAGE_MISSING_PROHIBITED_ATTRIBUTE_DECL      = ": attribute declaration to be prohibited is not found in the base type definition";
    /**
     * The trailing space leaves room for the missing type's name to be appended, for example
     * "Built-in type not found for decimal".
     */
    public static final String MESSAGE_MISSING_BUILT_IN_TYPE                 = "Built-in type not found for ";
    public static final String MESSAGE_INCORRECT_FACETS                      = "Incorrect facet (s) specified";
    public static final String MESSAGE_UNABLE_TO_RESOLVE_QNAME               = "Unable to resolve QName";
    public static final String MESSAGE_RECURSIVE_EQUIVCLASS                  = "Equivalence class affiliation is recursive";
    public static final String MESSAGE_MISSING_EQUIVCLASS_DECLARATION        = "Equivalence class element declaration not found";
    /**
     * Reported when an element's maxOccurs is smaller than its minOccurs, for example minOccurs 2
     * with maxOccurs 1.
     */
    public static final String MESSAGE_INCORRECT_OCCURRENCE                = "'maxOccurs' is less than 'minOccurs'";
}
