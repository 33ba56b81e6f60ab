package com.wm.g11n.text;

import com.wm.g11n.util.iContext;
import com.wm.g11n.util.wmResourceBundleLoader;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *  A simple exception class for gEngine and associated classes.
 */
public class gParseException extends ParseException {

	private int errorType;
	private String inputString;

	/**  ILLEGAL_CHARACTER denotes an illegal character was found. */
	public final static int ILLEGAL_CHARACTER = 1;
	/**  DECIMAL_SEPARATOR_ERROR denotes an illegal decimal separator was found. */
	public final static int DECIMAL_SEPARATOR_ERROR = 2;
	/**  GROUP_SEPARATOR_ERROR denotes an illegal group separator was found. */
	public final static int GROUP_SEPARATOR_ERROR = 3;
	/**  SIGN_ERROR denotes an illegal sign was found. */
	public final static int SIGN_ERROR = 4;
	/**  EXPONENT_ERROR denotes an illegal exponent was found. */
	public final static int EXPONENT_ERROR = 5;
	/**  VALUE_OUT_OF_RANGE_ERROR denotes a value out of range. */
	public final static int VALUE_OUT_OF_RANGE_ERROR = 6;
	/**  ILLEGAL_INTEGER_ERROR denotes an illegal integer was found. */
	public final static int ILLEGAL_INTEGER_ERROR = 7;
	/**  NULL_VALUE_ERROR denotes the results cannot be null. */
	public final static int NULL_VALUE_ERROR = 8;
	/**  DATE_SEPARATOR_ERROR denotes an illegal date separator was found. */
	public final static int DATE_SEPARATOR_ERROR = 9;
	/**  DATE_VALUE_ERROR denotes an illegal date value was found. */
	public final static int DATE_VALUE_ERROR = 10;
	/**  SURROGATE_ERROR denotes an illegal surrogate pair was found. */
	public final static int SURROGATE_ERROR = 11;
	/** Highest regular error type */
	protected final static int MAX_ERROR_VALUE = 11;
	/** Internal error */
	public final static int INTERNAL_ERROR  = 100;

	/**  UNKNOWN_ERROR is the default error type */
	public final static int UNKNOWN_ERROR = -1;


	/**
	 *  Constructor for gParseException.
	 *
	 *@param  errorType    the type of error which occured. These are defined as
	 *      static data elements in this class, such as
	 *      <strong>ILLEGAL_CHARACTER </strong> and <strong>SIGN_ERROR</strong>
	 *@param  msg          the input string that could not be parsed; also used
	 *      as the message of this exception.
	 *@param  errorOffset  the position where the error was found
	 */
	public gParseException(int errorType, String msg, int errorOffset) {
		super(msg, errorOffset);
		inputString = msg;

		// Any code outside 1..MAX_ERROR_VALUE, other than UNKNOWN_ERROR and INTERNAL_ERROR, is
		// stored as UNKNOWN_ERROR. So getErrorType only ever returns a defined constant.
		if (errorType > 0 && errorType <= MAX_ERROR_VALUE) {
			this.errorType = errorType;
		}
		else if (errorType == UNKNOWN_ERROR || errorType == INTERNAL_ERROR) {
			this.errorType = errorType;
		}
		else {
			this.errorType = UNKNOWN_ERROR;
		}
	}


	/**
	 *  Gets the errorType attribute of the gParseException object
	 *
	 *@return    The errorType value
	 */
	public int getErrorType() {
		return errorType;
	}


	/**
	 * Returns the message for the error type in the default locale.
	 *
	 * @return The local representation of the error type.
	 */
	public String getMessage() {
		// getMessage is localized too, so the raw input text passed to the constructor is never
		// returned here unless a resource is missing.
		Locale locale_ = Locale.getDefault();
		return getLocalizedMessage(locale_);
	}


	/**
	 * Returns a localized "msg" depending on the error type.
	 * @return The localized "msg' using the default local.
	 */
	public String getLocalizedMessage() {
		Locale locale_ = Locale.getDefault();
		return getLocalizedMessage(locale_);
	}


	/**
	 * Returns a localized "msg" for the given locale.
	 * @param locale_  The locale for the message.
	 */
	public String getLocalizedMessage(Locale locale_) {
		iContext context = new iContext(locale_);
		return getLocalizedMessage(context);
	}


	/**
	 * Returns a localized "msg" for the given context.
	 * @param context  The context whose locale is used for the message.
	 */
	public String getLocalizedMessage(iContext context) {

		// Get the ResourceBundle
		String msgCode = "";
		ResourceBundle bundle =
			wmResourceBundleLoader.getBundle(
				"com.wm.g11n.resources.gParseExceptionMessages",
				context.getJavaLocale(true));
		msgCode = "msg";
		// The "msg" pattern gets {0} as the localized error text, {1} as the offset and {2} as the
		// input string.
		String theMessage = bundle.getString(msgCode);

		switch (errorType) {
		case ILLEGAL_CHARACTER:
			msgCode = "illegal";
			break;
		case DECIMAL_SEPARATOR_ERROR:
			msgCode = "decimal";
			break;
		case GROUP_SEPARATOR_ERROR:
			msgCode = "group";
			break;
		case SIGN_ERROR:
			msgCode = "sign";
			break;
		case EXPONENT_ERROR:
			msgCode = "exponent";
			break;
		case VALUE_OUT_OF_RANGE_ERROR:
			msgCode = "range";
			break;
		case ILLEGAL_INTEGER_ERROR:
			msgCode = "integer";
			break;
		case NULL_VALUE_ERROR:
			msgCode = "null";
			break;
		case DATE_SEPARATOR_ERROR:
			msgCode = "date_separator";
			break;
		case DATE_VALUE_ERROR:
			msgCode = "date_value";
			break;
		case SURROGATE_ERROR:
			msgCode = "surrogate";
			break;
		case INTERNAL_ERROR:
			msgCode = "internal";
			break;
		case UNKNOWN_ERROR:
		default:
			msgCode = "unknown_error";
			break;
		}

		// A missing error-specific key falls back to the unlocalized input string. A missing "msg"
		// key throws before this point and is not caught.
		try {
			theMessage = MessageFormat.format(theMessage,
					bundle.getString(msgCode),
					new Integer(getErrorOffset()),
					inputString);
		} catch (MissingResourceException e) {
			theMessage = super.getMessage();
		}

		return theMessage;
	}


	/**
	 * Returns a localized "msg" for the input locale.
	 * @param locale  The locale for the message.
	 */
	public String getLocalizedMessage(String locale) {
		iContext context = new iContext(locale);
		return getLocalizedMessage(context);
	}
}
