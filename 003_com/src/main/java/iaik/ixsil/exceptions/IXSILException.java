package iaik.ixsil.exceptions;

import iaik.ixsil.init.IXSILConstants;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p>This class is the base class of all IXSIL checked exceptions. It extends <I>java.lang.Exception</I>.</p>
 * <p>Each IXSIL exception has an exception message specified, which describes the source and conditions
 * that might have caused the exception. The exception message is created out of the exception message bundle.
 * Optionally, another Throwable, which caused the exception, may be wrapped into this exception.</p>
 *
 */
public class IXSILException extends Exception {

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
			// Language and country are both required for a localized bundle; if either is null,
			// the lookup below falls back to the default locale, so a language given alone is
			// ignored.
			exceptionMessages_ =
				ResourceBundle.getBundle(
					IXSILConstants.EXCEPTION_MSG_BUNDLE_BASENAME_,
					new Locale(isoLanguageCode, isoCountryCode));
		} else {
			// A missing bundle makes getBundle throw MissingResourceException here, so init fails
			// and the static fields keep their previous values.
			exceptionMessages_ = ResourceBundle.getBundle(IXSILConstants.EXCEPTION_MSG_BUNDLE_BASENAME_);
		}

		// Built once per init call and shared by every instance; before init runs it is null, so
		// the print methods would print "null" ahead of a wrapped trace.
		wrappingMessage_ =  IXSILConstants.NL_ + IXSILConstants.NL_ +
							exceptionMessages_.getString("WrappingMessage") +
							IXSILConstants.NL_ + IXSILConstants.NL_;
	}

	/**
	 * This method is a getter of the exception message from the bundle.
	 * @param messageId specifies the key of the exception message to get.
	 * @return this method returns the exception message corresponding to the specified message id.
	 */
	protected static String getExceptionMessage(String messageId) {
		String exceptionMsg = null;
		try {
			// If init has not run, the default bundle is loaded first; a missing bundle is handled
			// by the catch below the same way as an unknown key.
			if (exceptionMessages_ == null) init(null, null);
			exceptionMsg = exceptionMessages_.getString(messageId);
		} catch (Throwable th) {
			// Catching Throwable keeps construction from failing: a missing bundle, a null key or
			// an unknown key all yield this fixed text in place of a second exception.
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
			// Placeholder for the no-argument and throwable-only constructors, which never set
			// messageId_; callers never get null back.
			return "No exception message identifier specified.";
		}
		return messageId_;
	}

	/**
	 * This constructor does not specify any exception message and no wrapped throwable.
	 */
	public IXSILException() {
		// Fixed English text, independent of the bundle, so this constructor works even before
		// init.
		super("No exception message specified."); // do not use localized exception messages, no exception messages identifier specified
	}

	/**
	 * This constructor specifies a wrapped throwable and does not specify an exception
	 * message.
	 * @param wrappedThrowable specifies the throwable, which is wrapped in this exception.
	 */
	public IXSILException(Throwable wrappedThrowable) {
		// The wrapped throwable is kept in a field of this class and never passed to the
		// superclass, so getCause() does not see it; only the printStackTrace overrides show it.
		this();
		wrappedThrowable_ = wrappedThrowable;
	}

	/**
	 * This constructor specifies an exception message and no wrapped throwable.
	 * @param messageId specifies the identifier of the exception message within the exception message
	 * bundle.
	 */
	public IXSILException(String messageId) {
		// The localized text is resolved once here; a later call to init with another locale does
		// not change messages of exceptions already built.
		super(getExceptionMessage(messageId));
		messageId_ = messageId;
	}

	/**
	 * This constructor specifies an exception message and a wrapped throwable.
	 * @param messageId specifies the identifier of the exception message within the exception message
	 * bundle.
	 * @param wrappedThrowable specifies the throwable, which is wrapped in this exception.
	 */
	public IXSILException(String messageId, Throwable wrappedThrowable) {
		this(messageId);
		wrappedThrowable_ = wrappedThrowable;
	}


	/**
	 * This constructor specifies an exception message containing parameters (formatting) and no wrapped throwable.
	 * @param messageId specifies the identifier of the exception message within the exception message
	 * bundle.
	 * @param exceptionMessageParameters specifies the parameters of the exception message.
	 */
	public IXSILException(String messageId, Object[] exceptionMessageParameters) {
		// The bundle text is used as a MessageFormat pattern, so "{0}" takes
		// exceptionMessageParameters[0]; placeholders with no matching parameter stay as literal
		// text, and a malformed pattern throws IllegalArgumentException out of this constructor.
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
	public IXSILException(String messageId, Object[] exceptionMessageParameters, Throwable wrappedThrowable) {
		this(messageId, exceptionMessageParameters);
		wrappedThrowable_ = wrappedThrowable;
	}

	/**
	 * This method prints the stack trace of this exception.
	 */
	public void printStackTrace() {
		// Holding the stream's lock keeps this trace, the wrapping message and the wrapped trace
		// together when several threads print at once.
		synchronized (System.err) {
			super.printStackTrace();
			if (wrappedThrowable_ != null) {
				System.err.println(wrappingMessage_);
				// The wrapped trace goes through its own printStackTrace(), which prints to
				// System.err as well, inside the same lock.
				wrappedThrowable_.printStackTrace();
			}
		}
	}

	/**
	 * This method prints the stack trace of this exception.
	 * @param printStream specifies the stream to which the stack trace is written.
	 */
	public void printStackTrace(PrintStream printStream) {
		// Locking on the caller's stream lets callers who also synchronize on it keep their own
		// output apart from both traces.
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
		// Same order as the stream variant: this trace, then the separator and the wrapped trace,
		// only when a throwable was wrapped.
		synchronized (printWriter) {
			super.printStackTrace(printWriter);
			if (wrappedThrowable_ != null) {
				printWriter.println(wrappingMessage_);
				wrappedThrowable_.printStackTrace(printWriter);
			}
		}
	}
}
