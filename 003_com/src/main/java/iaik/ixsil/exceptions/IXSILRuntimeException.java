package iaik.ixsil.exceptions;

import iaik.ixsil.init.IXSILConstants;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p>This class is the base class of all IXSIL runtime exceptions. It extends <I>java.lang.RuntimeException</I>.</p>
 * <p>Each IXSIL runtime exception has an exception message specified, which describes the source and conditions
 * that might have caused the exception. The exception message is created out of an exception message bundle.
 * Optionally, another Throwable, which caused the exception, may be wrapped into this exception.</p>
 *
 */
public class IXSILRuntimeException extends RuntimeException {

	/**
	 * This resource bundle holds the (localized) exception messages.
	 */
	protected static ResourceBundle exceptionMessages_;

	/**
	 * This string messages which prefixes Throwable details associated with an IXSILException.
	 */
	protected static String wrappingMessage_;

	/**
	 * This string contains the message key of this exception for the exception message bundle.
	 */
	protected String messageId_;

	/**
	 * This reference is a reference to a throwable which was wrapped into this exception. If
	 * no throwable was wrapped, then this member variable will be <I>null</I>.
	 */
	protected Throwable wrappedThrowable_ = null;

	/**
	 * This method inits all static parameters of this class.
	 * @param isoLanguageCode this string specifies the ISO-639 alpha-2 code of the language
	 * for which the bundle is to be retrieved, i.e. the (localized) exception messages.
	 * If this parameter is <I>null</I>, the default locale of the Java runtime environment will be used.
	 * @param isoCountryCode this string specifies the code of the country/culture
	 * for which the bundle is to be retrieved, i.e. the (localized) exception messages.
	 * If this parameter is <I>null</I>, the default locale of the Java runtime environment will be used.
	 */
	public static void init(String isoLanguageCode, String isoCountryCode) {

		// Create the locale for the localized exception messages.
		if ((isoLanguageCode != null) && (isoCountryCode != null)) {
			// Same locale rule as in IXSILException: both codes are needed, otherwise the default
			// locale is used. This class keeps its own bundle, so it must be initialized on its
			// own.
			exceptionMessages_ =
			ResourceBundle.getBundle(
				IXSILConstants.EXCEPTION_MSG_BUNDLE_BASENAME_,
				new Locale(isoLanguageCode, isoCountryCode));
		} else {
			// A missing bundle throws MissingResourceException out of init and leaves the earlier
			// bundle and separator in place.
			exceptionMessages_ = ResourceBundle.getBundle(IXSILConstants.EXCEPTION_MSG_BUNDLE_BASENAME_);
		}

		// Separator with two line separators on each side. It is null until init has run, and the
		// print methods would then print "null" before the wrapped trace.
		wrappingMessage_ =  IXSILConstants.NL_ + IXSILConstants.NL_ +
							exceptionMessages_.getString("WrappingMessage") +
							IXSILConstants.NL_ + IXSILConstants.NL_;
	}

	/**
	 * This method is a getter of the exception message from the bundle.
	 * @param messageId specifies the key of the exception message to get.
	 * @return this method returns the exception message corresponding to the specified message id.
	 */
	private static String getExceptionMessage(String messageId) {
		String exceptionMsg = null;
		try {
			// Before init the default bundle is loaded; a missing bundle, a null key and an
			// unknown key all throw here, and the catch turns each into the fixed text below.
			if (exceptionMessages_ == null) init(null, null);
			exceptionMsg = exceptionMessages_.getString(messageId);
		} catch (Throwable th) {
			// Never lets the message lookup throw from inside a constructor's super call, where
			// the exception could not be caught.
			exceptionMsg = "No exception message found.";
		}
		return exceptionMsg;
	}

	/**
	 * This method returns the message id of the exception.
	 * If no message id has been specified, a fixed placeholder text is returned.
	 * @return this methods returns the message id of this exception.
	 */
	public String getMessageId() {
		if (messageId_ == null) {
			// Returned for instances built without a message id, so the result is never null.
			return "No exception message identifier specified.";
		}
		return messageId_;
	}

	/**
	 * This constructor does not specify any exception message and no wrapped throwable.
	 */
	public IXSILRuntimeException() {
		// Does not depend on the bundle, so it is usable before init.
		super("No exception message specified."); // do not use localized exception messages, no exception messages identifier specified
	}

	/**
	 * This constructor specifies a wrapped throwable and does not specify an exception
	 * message.
	 * @param wrappedThrowable specifies the throwable, which is wrapped in this exception.
	 */
	public IXSILRuntimeException(Throwable wrappedThrowable) {
		// Stored only in wrappedThrowable_, not as the superclass cause, so getCause() returns
		// null; the printStackTrace overrides print it.
		this();
		wrappedThrowable_ = wrappedThrowable;
	}

	/**
	 * This constructor specifies an exception message and no wrapped throwable.
	 * @param messageId specifies the identifier of the exception message within the exception message
	 * bundle.
	 */
	public IXSILRuntimeException(String messageId) {
		// The message is fixed at construction in the locale that is current at that time.
		super(getExceptionMessage(messageId));
		messageId_ = messageId;
	}

	/**
	 * This constructor specifies an exception message and a wrapped throwable.
	 * @param messageId specifies the identifier of the exception message within the exception message
	 * bundle.
	 * @param wrappedThrowable specifies the throwable, which is wrapped in this exception.
	 */
	public IXSILRuntimeException(String messageId, Throwable wrappedThrowable) {
		this(messageId);
		wrappedThrowable_ = wrappedThrowable;
	}


	/**
	 * This constructor specifies an exception message containing parameters (formatting) and no wrapped throwable.
	 * @param messageId specifies the identifier of the exception message within the exception message
	 * bundle.
	 * @param exceptionMessageParameters specifies the parameters of the exception message.
	 */
	public IXSILRuntimeException(String messageId, Object[] exceptionMessageParameters) {
		// Example: the bundle text "Cannot read {0}" with the parameters {"a.xml"} gives "Cannot
		// read a.xml". A pattern that MessageFormat cannot parse throws IllegalArgumentException
		// here.
		super(MessageFormat.format(getExceptionMessage(messageId), exceptionMessageParameters));
		messageId_ = messageId;
	}

	/**
	 * This constructor specifies an exception message containing parameters (formatting) and
	 * a wrapped throwable.
	 * @param messageId specifies the identifier of the exception message within the exception message
	 * bundle.
	 * @param exceptionMessageParameters specifies the parameters of the exception message.
	 * @param wrappedThrowable specifies the throwable, which is wrapped in this exception.
	 */
	public IXSILRuntimeException(String messageId, Object[] exceptionMessageParameters, Throwable wrappedThrowable) {
		this(messageId, exceptionMessageParameters);
		wrappedThrowable_ = wrappedThrowable;
	}

	/**
	 * This method prints the stack trace of this exception.
	 */
	public void printStackTrace() {
		// A single lock over both traces stops output from concurrent threads from interleaving
		// between them.
		synchronized (System.err) {
			super.printStackTrace();
			if (wrappedThrowable_ != null) {
				System.err.println(wrappingMessage_);
				wrappedThrowable_.printStackTrace();
			}
		}
	}

	/**
	 * This method prints the stack trace of this exception.
	 * @param printStream specifies the stream to which the stack trace is written.
	 */
	public void printStackTrace(PrintStream printStream) {
		// Synchronizes on the caller's stream so that this trace and the wrapped trace come out as
		// one block.
		synchronized (printStream) {
			super.printStackTrace(printStream);
			if (wrappedThrowable_ != null) {
				printStream.println(wrappingMessage_);
				wrappedThrowable_.printStackTrace(printStream);
			}
		}
	}

	/**
	 * This method prints the stack trace of this exception.
	 * @param printWriter specifies the writer to which the stack trace is written.
	 */
	public void printStackTrace(PrintWriter printWriter) {
		// Prints the separator and the wrapped trace only when a throwable was given.
		synchronized (printWriter) {
			super.printStackTrace(printWriter);
			if (wrappedThrowable_ != null) {
				printWriter.println(wrappingMessage_);
				wrappedThrowable_.printStackTrace(printWriter);
			}
		}
	}
}
