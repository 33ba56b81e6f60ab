package com.wm.lang.ns.resources;

import java.util.ListResourceBundle;

/**
 * Messages for names of namespace nodes found invalid by NSName.
 */
public class ValidationBundle extends ListResourceBundle
{
    public static final String EMPTY_WORD_MSG = "EMPTY_WORD_MSG";
    public static final String EMPTY_WORD_INTERFACE_MSG = "EMPTY_WORD_INTERFACE_MSG";
    public static final String EMPTY_WORD_NODE_MSG = "EMPTY_WORD_NODE_MSG";
    public static final String EXTRA_WORDS_MSG = "EXTRA_WORDS_MSG";
    public static final String NO_INTERFACE_MSG = "NO_INTERFACE_MSG";
    public static final String LEADING_DIGIT_MSG = "LEADING_DIGIT_MSG";
    public static final String ILLEGAL_CHAR_MSG = "ILLEGAL_CHAR_MSG";
    public static final String RESERVED_WORD_MSG = "RESERVED_WORD_MSG";
    public static final String UNEXPECTED_TOKEN_MSG = "UNEXPECTED_TOKEN_MSG";
    public static final String AT_INDEX_MSG = "AT_INDEX_MSG";
    public static final String ILLEGAL_CHAR_MSG_NDX = "ILLEGAL_CHAR_MSG_NDX";

    /**
     * Keys equal the names of their constants. {0} is filled by the caller with the offending
     * text, word or index. ILLEGAL_CHAR_MSG_NDX also takes the position as {1}. AT_INDEX_MSG
     * leaves the character itself out of the text.
     */
    static final Object[][] contents = {
	{EMPTY_WORD_MSG, "Word can not be empty"},
	{EMPTY_WORD_INTERFACE_MSG, "Folder name can not be empty"},
	{EMPTY_WORD_NODE_MSG, "Node name can not be empty"},
	{EXTRA_WORDS_MSG, "Unexpected text \"{0}\" after the node name"},
	{NO_INTERFACE_MSG, "Name must start with a folder name"},
	{LEADING_DIGIT_MSG, "Word can not start with the digit \"{0}\""},
	{ILLEGAL_CHAR_MSG, "\"{0}\" is not allowed in a name"},
	{RESERVED_WORD_MSG, "\"{0}\" is a reserved word"},
	{UNEXPECTED_TOKEN_MSG, "Unexpected token \"{0}\""},
	{AT_INDEX_MSG, "at index {0} is not an allowed character in a name"},
	{ILLEGAL_CHAR_MSG_NDX, "\"{0}\" at position {1} is not allowed in a name"},
    };

    protected Object[][] getContents()
    {
	return contents;
    }
}
