/*
 * Carries a numeric code for a failed number conversion and turns it into text only when
 * getMessage is called. The text comes from ParseException.msg, so it uses the bundle that
 * ParseException loads in its static block, although this class does not extend ParseException.
 */
package COM.velderia.api.util.lexer;

/**
*  An exception reporting a number parsing error by its code.
*/

public class ParseNumberException extends Exception
{
	/**
	 * Codes are not contiguous; values with no case in getMessage, such as 8, get the
	 * unknown-error text.
	 */
	public static final int MISSING_DIGITS         = 2;
	public static final int INVALID_CHARACTER      = 3;
	public static final int INVALID_NUMBER         = 4;
	public static final int INVALID_FLOAT_CHARACTER = 5;
	public static final int FLOAT_OVERFLOW          = 6;
	public static final int FLOAT_UNDERFLOW         = 7;
	public static final int INVALID_HEX_CHAR        = 9;
	public static final int NUMERIC_OVERFLOW        = 10;

	private int code;

	public ParseNumberException(int code)
	{
		this.code = code;
	}

	/**
	 * Overrides Throwable's message, so toString also shows the looked-up text after the class
	 * name.
	 */
	public String getMessage()
	{
		switch (code) {
		case MISSING_DIGITS:
			return ParseException.msg("ParseNumberException.noFollowingDigits");
		case INVALID_CHARACTER:
			return ParseException.msg("ParseNumberException.invalidCharInNum");
		case INVALID_NUMBER:
			return ParseException.msg("ParseNumberException.invalidNumber");
		case INVALID_FLOAT_CHARACTER:
			return ParseException.msg("ParseNumberException.invalidCharInFloat");
		case FLOAT_OVERFLOW:
			return ParseException.msg("ParseNumberException.floatingPointOverflow");
		case FLOAT_UNDERFLOW:
			return ParseException.msg("ParseNumberException.floatingPointUnderflow");
		case INVALID_HEX_CHAR:
			return ParseException.msg("ParseNumberException.invalidOctHexChar");
		case NUMERIC_OVERFLOW:
			return ParseException.msg("ParseNumberException.numberOverflow");
		default:
			return ParseException.msg("ParseNumberException.unknownError");
		}
	}
}
