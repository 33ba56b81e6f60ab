package com.wm.lang.schema.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Texts of the errors a validation reports.
 */
public class ValidationMessageBundle extends B2BListResourceBundle
{
    /**
     * Keys are the message numbers as decimal strings. A key added here needs its row in contents.
     */
    public static final String MESSAGE_ANGRY_PARSER = String.valueOf(9301);
    public static final String MESSAGE_MISSING_ELEMENT_DECL = String.valueOf(9302);
    public static final String MESSAGE_MISSING_ROOT_EII = String.valueOf(9303);
    public static final String MESSAGE_INVALID_VALUE = String.valueOf(9304);
    public static final String MESSAGE_INVALID_CONTENT = String.valueOf(9305);
    public static final String MESSAGE_UNDECLARED_ATTRIBUTE = String.valueOf(9306);
    public static final String MESSAGE_MISSING_ATTRIBUTE = String.valueOf(9307);
    public static final String MESSAGE_NOT_NILLABLE = String.valueOf(9308);
    public static final String MESSAGE_FIXED_VALUE = String.valueOf(9309);
    public static final String MESSAGE_TEXT_NOT_ALLOWED = String.valueOf(9310);
    public static final String MESSAGE_MISSING_FIELD = String.valueOf(9311);
    public static final String MESSAGE_WRONG_TYPE = String.valueOf(9312);
    public static final String MESSAGE_UNDECLARED_FIELD = String.valueOf(9313);

    /**
     * Each row pairs a key with its text. {0}, {1} and {2} take the message's arguments in order.
     */
    static final Object[][] contents = {
	{MESSAGE_ANGRY_PARSER, "The document could not be parsed: {0}"},
	{MESSAGE_MISSING_ELEMENT_DECL, "No declaration found for the element"},
	{MESSAGE_MISSING_ROOT_EII, "The document has no root element"},
	{MESSAGE_INVALID_VALUE, "Value \"{0}\" is not valid for {1}: {2}"},
	{MESSAGE_INVALID_CONTENT, "Content {0} does not match the content model"},
	{MESSAGE_UNDECLARED_ATTRIBUTE, "Attribute {0} is not declared"},
	{MESSAGE_MISSING_ATTRIBUTE, "Required attribute {0} is missing"},
	{MESSAGE_NOT_NILLABLE, "The element is not nillable"},
	{MESSAGE_FIXED_VALUE, "Value \"{0}\" differs from the fixed value \"{1}\""},
	{MESSAGE_TEXT_NOT_ALLOWED, "Character content is not allowed here"},
	{MESSAGE_MISSING_FIELD, "Required field is missing"},
	{MESSAGE_WRONG_TYPE, "The value is not of the declared type {0}"},
	{MESSAGE_UNDECLARED_FIELD, "Field {0} is not allowed in a closed document"},
    };

    public int getFacility()
    {
	// The same for every message of this bundle.
	return 82;
    }

    protected Object[][] getContents()
    {
	return contents;
    }
}
