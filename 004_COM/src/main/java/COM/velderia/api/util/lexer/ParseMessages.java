/*
 * Supplies the English texts that ParseException.msg looks up by key, for both ParseException and
 * ParseNumberException codes. Each entry pairs a key with its text, and the key strings must match
 * those passed to msg exactly, since ResourceBundle.getString fails on an absent key.
 */
package COM.velderia.api.util.lexer;

import java.util.ListResourceBundle;

public class ParseMessages extends ListResourceBundle
{
	/**
	 * ListResourceBundle calls this to build its key table; the same static array is returned each
	 * time.
	 */
	public Object[][] getContents()
	{
		return contents;
	}

	static final Object[][] contents = {
		{"ParseException.invalidCharConst", "Invalid character constant"},
		{"ParseException.missingCloseQuote", "Missing Close Quote"},
		{"ParseException.invalidNumber", "Invalid Number"},
		{"ParseException.invalidIdentifier", "Invalid Identifier"},
		{"ParseException.unexpectedChar", "Unexpected Character"},
		{"ParseException.invalidExcapeChar", "Invalid escape character"},
		{"ParseException.invalidUnicodeEscape", "Invalid unicode escape"},
		{"ParseException.syntaxError", "Syntax Error"},
		{"ParseException.parseUnderflow", "Parse Underflow"},
		{"ParseException.ioException", "IO Exception"},
		{"ParseNumberException.noFollowingDigits", "'+', '-', or '0x' with no following digits"},
		{"ParseNumberException.invalidCharInNum", "Invalid character in number"},
		{"ParseNumberException.invalidNumber", "Invalid number"},
		{"ParseNumberException.invalidCharInFloat", "Invalid character in float"},
		{"ParseNumberException.floatingPointOverflow", "Floating point overflow"},
		{"ParseNumberException.floatingPointUnderflow", "Floating point underflow"},
		{"ParseNumberException.invalidOctHexChar", "Invalid octel/hex character"},
		{"ParseNumberException.numberOverflow", "Numeric overflow"},
		{"ParseNumberException.unknownError", "unknown error"},
	};
}
