/*
 * Builds user-facing parse error text from either a plain message or a numeric code with
 * arguments, optionally tied to a source position. Lexical and generic codes are turned into text
 * through a resource bundle loaded once in the static block, while palette codes use inline
 * patterns filled by fmt. toCompleteString builds on toString: it prefixes the line number,
 * rereads that line from a caller-supplied Reader via getLine, and marks the column with
 * getCaretString. The static msg methods are also called by the number-parsing exception, so both
 * share the same bundle.
 */
package COM.velderia.api.util.lexer;

import COM.velderia.api.client.MessageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
*  Custom exception to report parsing problems. It has an internal error
*  code and can contain also the file line number and context in which
*  the error occur.
*/

public class ParseException extends Exception
{
	/**
	 * Bundle base name handed to MessageLoader; it matches the ParseMessages class in this
	 * package, which holds the keyed texts.
	 */
	private static final String parseutil_pkg_name = "COM.velderia.api.util.lexer.ParseMessages";
	private static final String apiutil_jar = "apiutil65";

	// Lexical parser //
	public static final int INVALID_CHAR_CONSTANT = 8000;
	public static final int MISSING_CLOSE_QUOTE   = 8001;
	public static final int INVALID_NUMBER        = 8002;
	public static final int INVALID_IDENTIFIER    = 8003;
	public static final int UNEXPECTED_CHARACTER  = 8004;
	public static final int INVALID_ESCAPE_CHARACTER   = 8005;
	public static final int INVALID_UNICODE_ESCAPE   = 8006;
	// Generic parser //
	public static final int SYNTAX_ERROR          = 8020;
	public static final int PARSE_UNDERFLOW       = 8021;
	public static final int IO_EXCEPTION          = 8022;
	// Palette parser //
	public static final int PALETTE_INVALID_CLASSPATH       = 8030;
	public static final int PALETTE_INVALID_BEAN            = 8031;
	public static final int PALETTE_INVALID_IMAGE           = 8032;
	public static final int PALETTE_INVALID_KEYWORD         = 8033;
	public static final int PALETTE_UNKNOWN_TYPE            = 8034;
	public static final int PALETTE_ILLEGAL_VALUE           = 8035;
	public static final int PALETTE_ILLEGAL_PROPERTY_NAME   = 8036;
	public static final int PALETTE_ILLEGAL_PROPERTY_TYPE   = 8037;
	public static final int PALETTE_READ_ONLY_PROPERTY      = 8038;
	public static final int PALETTE_PROPERTIES_INTROSPECTION = 8039;
	// Error details
	private int code;
	private Object[] errorArgs;
	/**
	 * -1 means not set; toCompleteString compares against -1 to decide whether to add position
	 * details.
	 */
	private int lineNumber  = -1;
	private int lineOffset  = -1;
	private IOException ioException;
	private String secondaryErrorMessage;

    /** The messages to the user will be taken from this ResourceBundle
    */
    private static ResourceBundle resourceBundle = null;

    // Static part: initialize resource bundle.
    static
    {
        // If the bundle cannot be found, only a notice is printed and resourceBundle stays null,
        // so class loading still completes.
        try {
            resourceBundle = MessageLoader.getResourceBundle(parseutil_pkg_name, apiutil_jar, Locale.getDefault(),null);
        } catch (MissingResourceException e) {
            System.out.println("Missing the message file.\n" + e);
        }
    }

	public ParseException(String msg)
	{
		super(msg);
	}

	/**
	 * The column is the distance from the start of the token's line to the token, counted from 0;
	 * e.g. start 42 and linestart 38 give offset 4.
	 */
	public ParseException(String msg, Token token)
	{
		super(msg);
		setLineNumber(token.linenum);
		setLineOffset(token.start - token.linestart);
	}

	public ParseException(int code)
	{
		this(code,null);
	}
	
	/**
	 * errorArgs fill the {0} and {1} placeholders of the palette patterns; no message reaches the
	 * superclass, so getMessage() returns null for exceptions built this way.
	 */
	public ParseException(int code, Object[] errorArgs)
	{
		this.code = code;
		this.errorArgs = errorArgs;
	}

	public int getCode()
	{
		return code;
	}

	public int getLineNumber()
	{
		return lineNumber;
	}

	public void setLineNumber(int num)
	{
		lineNumber = num;
	}

	public int getLineOffset()
	{
		return lineOffset;
	}

	public void setLineOffset(int num)
	{
		lineOffset = num;
	}

	public void setIOException(IOException e)
	{
		ioException = e;
	}

	public IOException getIOException()
	{
		return ioException;
	}

	public void setSecondaryErrorMessage(String msg)
	{
		secondaryErrorMessage = msg;
	}

	/**
	 * Replaces Throwable's default, so printing the exception shows only the text without the
	 * class name. Lexical and generic codes read their text from the bundle, palette codes format
	 * inline patterns with errorArgs, and any other code returns the plain message or a fixed
	 * fallback when there is none.
	 */
	public String toString()
	{
		switch (code) {
			// Lexical parser //
		case INVALID_CHAR_CONSTANT:
			return msg("ParseException.invalidCharConst");
		case MISSING_CLOSE_QUOTE:
			return msg("ParseException.missingCloseQuote");
		case INVALID_NUMBER:
			return msg("ParseException.invalidNumber");
		case INVALID_IDENTIFIER:
			return msg("ParseException.invalidIdentifier");
		case UNEXPECTED_CHARACTER:
			return msg("ParseException.unexpectedChar");
		case INVALID_ESCAPE_CHARACTER:
			return msg("ParseException.invalidExcapeChar");
		case INVALID_UNICODE_ESCAPE:
			return msg("ParseException.invalidUnicodeEscape");
			// Generic parser //
		case SYNTAX_ERROR:
			return msg("ParseException.syntaxError");
		case PARSE_UNDERFLOW:
			return msg("ParseException.parseUnderflow");
		case IO_EXCEPTION:
			return msg("ParseException.ioException");
			// Palette parser //
		case PALETTE_INVALID_CLASSPATH:
			// In these patterns a doubled quote prints one quote, e.g. arguments {"Foo.jar"} give:
			// The classpath component 'Foo.jar' is invalid.
			return fmt("The classpath component ''{0}'' is invalid.", errorArgs);
		case PALETTE_INVALID_BEAN:
			return fmt("The bean ''{0}'' could not be loaded.", errorArgs);
		case PALETTE_INVALID_IMAGE:
			return fmt("The image ''{0}'' could not be loaded.", errorArgs);
		case PALETTE_INVALID_KEYWORD:
			return fmt("Invalid key word ''{0}''.", errorArgs);
		case PALETTE_UNKNOWN_TYPE:
			return fmt("Unknown type ''{0}''.", errorArgs);
		case PALETTE_ILLEGAL_VALUE:
			return fmt("Illegal value ''{0}''.", errorArgs);
		case PALETTE_ILLEGAL_PROPERTY_NAME:
			return fmt("Illegal property name ''{0}''.", errorArgs);
		case PALETTE_ILLEGAL_PROPERTY_TYPE:
			// Needs two arguments: {"int", "width"} gives: Illegal type 'int' for property
			// 'width'.
			return fmt("Illegal type ''{0}'' for property ''{1}''.", errorArgs);
		case PALETTE_READ_ONLY_PROPERTY:
			return fmt("The property ''{0}'' is read only.", errorArgs);
		case PALETTE_PROPERTIES_INTROSPECTION:
			return "Got an introspection error while checking properties validity.";
		default:
			if (getMessage() != null)
				return getMessage();
			else
				return "Unknown Exception";
		}
	}

	/**
	 * A malformed pattern makes MessageFormat throw IllegalArgumentException; it is reported on
	 * standard output and the raw pattern is returned, so toString still yields some text.
	 */
	private static String fmt(String s, Object[] args)
	{
		try {
			return MessageFormat.format(s, args);
		} catch (IllegalArgumentException e) {
			System.out.println("Message format error: " + e.getMessage());
			return s;
		}
	}

	/**
	 * Position details are added only when no IOException is stored and lineNumber is not -1. The
	 * reader must be positioned at the start of the same input that was parsed, since getLine
	 * counts lines from there. In that branch it is closed afterwards, and closing the
	 * BufferedReader wrapper also closes the caller's Reader.
	 */
	public String toCompleteString(Reader file)
	{
		String msg;
		if (ioException != null)
			msg = toString() + "\n" + ioException.toString();
		// See if we have a usable line number
		else if (lineNumber != -1) {

			// Line has been provided, see if we can get the text

			StringBuffer buf = new StringBuffer();

			// Prefix the line number when it is not negative
			if (lineNumber >= 0)
				buf.append("line " + lineNumber + ": ");

			// Only the first line of the message goes before the source text; anything from its
			// first newline on is kept in suffix and appended after the source line and caret.
			String s = toString();
			int index = s.indexOf('\n');
			String suffix = null;
			if (index == -1)
				buf.append(s);
			else {
				buf.append(s.substring(0, index));
				suffix = s.substring(index);
			}

			if (!(file instanceof BufferedReader))
				file = new BufferedReader(file);

			// Lines are numbered from 1, so a line number of 0 gets the prefix but no source line.
			if (lineNumber > 0) {
				String line = getLine(file, lineNumber);
				if (line != null) {
					buf.append('\n');
					buf.append(line);
					if (lineOffset != -1) {
						String str = getCaretString(line, lineOffset);
						if (str != null) {
							buf.append('\n');
							buf.append(str);
						}
					}
				}
				if (suffix != null) {
					buf.append('\n');
					buf.append(suffix);
				}
			}
			msg = buf.toString();
			// Close failures are ignored because the message is already built.
			try {
				file.close();
			} catch (IOException e) {				
			}
		} else {
			msg = toString();
		}
		// See if we have a secondary message
		if (secondaryErrorMessage != null) {
			msg += "\n" + secondaryErrorMessage;
		}
		return msg;
	}

	private String getLine(Reader file, int lineNumber)
	{
		try {
			StringBuffer buf = new StringBuffer();

			// Skip to the correct line
			int lineCount = 1;
			int c = file.read();
			while (c != -1) {
				if (lineCount != lineNumber) {
					if (c == '\n') {
						lineCount++;
					}
					c = file.read();
					if (c == '\r') {
						c = file.read();
					}
				} else {
					// Get the line contents
					buf.append((char) c);
					c = file.read();
					if (c == '\n') {
						break;
					}
				}
			}
			return buf.toString();
		} catch (IOException e) {
			// No extra message this time
			return null;
		}
	}

	/**
	 * Builds a marker line of offset blanks followed by '^', copying tabs from the source line so
	 * the caret lines up under tab-indented text; e.g. line "\tfoo = 1" with offset 3 gives "\t
	 * ^". An offset at or past the end of the line yields null, and no marker is printed.
	 */
	private String getCaretString(String line, int offset)
	{
		if (offset >= line.length())
			return null;
		char[] str = new char[offset + 1];
		for (int index = 0; index < offset; index++) {
			if (line.charAt(index) == '\t')
				str[index] = '\t';
			else
				str[index] = ' ';
		}
		str[offset] = '^';
		return new String(str);
	}



	/**
	 * Return a string from the associated message catalog.
	 */
	public static String msg(String key)
	{
		// ResourceBundle.getString throws MissingResourceException when the key is absent.
		return resourceBundle.getString(key);
	}

	/**
	 * Return a string from the associated message catalog.
	 */
	public static String msg(String key, String arg1)
	{
		// A null argument is formatted as an empty string rather than the word null; e.g. a
		// pattern "Bad {0}" with null gives "Bad ".
		if (arg1 == null) {
			arg1 = "";
		}
		return (MessageFormat.format(resourceBundle.getString(key), (Object[]) new String[] { arg1 }));
	}

	/**
	 * Return a string from the associated message catalog.
	 */
	public static String msg(String key, String arg1, String arg2)
	{
		if (arg1 == null) {
			arg1 = "";
		}
		if (arg2 == null) {
			arg2 = "";
		}
		return (MessageFormat.format(resourceBundle.getString(key), (Object[]) new String[] { arg1, arg2 }));
	}

	/**
	 * Return a string from the associated message catalog.
	 */
	public static String msg(String key, String arg1, String arg2, String arg3)
	{
		if (arg1 == null) {
			arg1 = "";
		}
		if (arg2 == null) {
			arg2 = "";
		}
		if (arg3 == null) {
			arg3 = "";
		}
		return (MessageFormat.format(resourceBundle.getString(key), (Object[]) new String[] { arg1, arg2, arg3 }));
	}

	/**
	 * Return a string from the associated message catalog.
	 */
	public static String msg(String key, String arg1, String arg2, String arg3, String arg4)
	{
		if (arg1 == null) {
			arg1 = "";
		}
		if (arg2 == null) {
			arg2 = "";
		}
		if (arg3 == null) {
			arg3 = "";
		}
		if (arg4 == null) {
			arg4 = "";
		}
		return (MessageFormat.format(resourceBundle.getString(key), (Object[]) new String[] { arg1, arg2, arg3, arg4 }));
	}
}
