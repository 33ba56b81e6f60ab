package com.wm.util;

import com.wm.data.IData;

import java.util.Locale;

/**
 * The main exceptions should all be resource-based and inherit
 * from this class so that it will be possible to catch all errors generated
 * within the core product.
 *
 */
public class LocalizedException extends Exception
  implements SpecifiedLocale {

  /**
   * Information used to generate display the exception
   */
  LocalizedExceptionInfo info;

  /**
   * Wrapped exception, if constructed as a wrapper for another exception.
   */
  Throwable wrapped;

  /**
   * Details provided about the error (if any) encapsulated as a name/value
   * (IData) object.
   */
  IData details = null;

  /**
   * Returns details about the exception if provided as IData
   */
  public IData getErrorDetails() {
    return details;
  }

  /**
   * Set the details for this exception as IData
   */
  public void setErrorDetails(IData details) {
    this.details = details;
  }

  /**
   * Return the error message associated with this exception, formatted
   * according to the default locale
   */
  public String getLocalizedMessage() {

    String ret;

    // Without info the plain message is used, and that may be the wrapped throwable's toString().
    if (info == null) {
      // was constructed without info must be translated somewhere else.
      ret = super.getLocalizedMessage();
    } else {
      ret = info.format();
    }

    // Exceptions should never return a null message, but just in case,
    // don't throw an NPE
    if (ret == null) {
      // An empty string is returned instead of null so callers can concatenate it safely.
      ret = new String();
    }

    return ret;

  }

  /**
   * Return the wrapped exception.
   */
  public Throwable getWrappedException() {
    return wrapped;
  }

  /**
   * Return the error message associated with this exception
   * formatted using the specified locale
   *
   * @param locale the locale to use for this exception's message
   */
  public String getLocalizedMessage(java.util.Locale locale) {

    String ret;

    if (info == null) {
      // was constructed without info must be translated somewhere else.
      ret = super.getLocalizedMessage();
    } else {
      // use the specified locale if one was given
      if (locale != null) {
        // A null locale falls back to info's default formatting.
        ret = info.format(locale);
      } else {
        ret = info.format();
      }
    }

    // Exceptions should never return a null message, but just in case,
    // don't throw an NPE
    if (ret == null) {
      ret = new String();
    }

    return ret;

  }

  /**
   * Return the error message associated with this exception.
   * (using the "null" locale). If this flips your Java world backwards, call
   * {@link #getLocalizedMessage()}.
   *
   * @return standard message
   */
  public String getMessage() {

    if (info == null) {
      // was constructed without info must be translated somewhere else.
      return super.getMessage();
    } else {
      // use the null locale -> message key mapping
      return info.format(LocalizedMessage.NULL_LOCALE);
    }

  }

  /**
   * Returns the base type Id for this error (no parameter substitution).
   * This might be used for example to load the resource.  If no info/resource
   * is defined then this will return null.
   *
   * @return message id (no parameter substitution)
   */
  public String getMsgId() {
    if (info == null)
      return null;
    else
      return info.formatMsgId(LocalizedMessage.NULL_LOCALE);
  }

  /**
   * Returns the message body only (i.e. the part that looks like 'blah {0} this') for this
   * exception when it has only resource information.  If the exception has
   * information defined directly (e.g. through construction with
   * a message explicitly provided), then this will return null.  Uses
   * the "null" locale.
   *
   * @return the formatted message body
   */
  public String getMsgOnly() {
    return getMsgOnly(LocalizedMessage.NULL_LOCALE);
  }

  /**
   * Returns the message body only (i.e. the part that looks like 'blah {0} this') for this
   * exception when it has only resource information.  If the exception has
   * information defined directly (e.g. through construction with
   * a message explicitly provided), then this will return null.
   * Uses the specified locale, or the JVM default locale if none is given.
   *
   * @param locale use this locale to translate the message
   *
   * @return the formatted message body
   */
  public String getMsgOnly(Locale locale) {

    if (info == null)
      return null;
    else {
      // check to see if the user provided a locale
      if (locale == null) {
        // if not, get the JVM default locale.
        locale = Locale.getDefault();
      }

      return info.formatMsgOnly(locale);
    }
  }

  /**
   * Get information used to generate display the exception
   */
  public LocalizedExceptionInfo getInfo() {
    return info;
  }

  /**
   * Construct a LocalizedException from a LocalizedExceptionInfo
   *
   * @param info the LocalizedExceptionInfo to use for this exception
   */
  public LocalizedException(LocalizedExceptionInfo info) {
    this.info = info;
  }

  /**
   * Construct a LocalizedException.
   */
  public LocalizedException() {
    super();
  }

  /**
   * Construct a LocalizedException specifying a generic message.
   */
  public LocalizedException(String s) {
    super(s);
  }

  /**
   * Construct a LocalizedException wrapping another throwable.
   *
   * @param t the throwable to wrap
   */
  public LocalizedException(Throwable t) {
    // The wrapped throwable's text becomes the plain message; a wrapped LocalizedException also
    // shares its info, so the localized text carries over.
    super((t == null) ? null : t.toString());
    if (t != null && t instanceof LocalizedException)
      info = ((LocalizedException)t).getInfo();

    wrapped = t;
  }

  /**
   * Constructs an LocalizedException with a resource taken from the
   * provided bundle and key.
   *
   * @param bundleBaseName base name of the resource to use when translating
   * @param bundleKey translation key (partial) to find the correct value within the resource.
   * @param theBundleClassLoader the ClassLoader to use for loading resource bundles
   */
  public LocalizedException(String bundleBaseName, String bundleKey,
    ClassLoader theBundleClassLoader) {
    info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, theBundleClassLoader);
  }

  /**
   * Constructs an LocalizedException with a resource taken from the
   * provided bundle and key and substitutes the specified String
   * parameter into it.
   *
   * @param bundleBaseName base name of the resource to use when translating
   * @param bundleKey translation key (partial) to find the correct value within the resource.
   * @param substitution object to substitute in resource entry.
   * @param theBundleClassLoader the ClassLoader to use for loading resource bundles
   */
  public LocalizedException(String bundleBaseName, String bundleKey, String substitution,
    ClassLoader theBundleClassLoader) {
    info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitution, theBundleClassLoader);
  }

  /**
   * Constructs an LocalizedException with a resource taken from the
   * provided bundle and key and substitutes the specified Object(s)
   * parameter into it.
   *
   * @param bundleBaseName base name of the resource to use when translating
   * @param bundleKey translation key (partial) to find the correct value within the resource.
   * @param substitutions objects to substitute in resource entry.
   * @param theBundleClassLoader the ClassLoader to use for loading resource bundles
   */
  public LocalizedException(String bundleBaseName, String bundleKey, Object[] substitutions,
    ClassLoader theBundleClassLoader) {
    info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader);
  }

  /**
   * Constructor for wrapping other exceptions with a localized exception
   *
   * @param bundleBaseName base name of the resource to use when translating
   * @param bundleKey translation key (partial) to find the correct resource value with the resource.
   * @param t Throwable to put to sub-substitute in messages and for wrapping.
   * @param substitutions objects to substitute in resource entry.
   * @param theBundleClassLoader the ClassLoader to use for loading resource bundles
   */
  public LocalizedException(String bundleBaseName, String bundleKey, Throwable t,
    Object[] substitutions, ClassLoader theBundleClassLoader) {
    // Keeps t's text as the plain message, although getMessage uses the resource info.
    super((t == null) ? null : t.toString());
    info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader);
    wrapped = t;
  }

  /**
   * Constructs an LocalizedException with a resource taken from the
   * provided class and key.
   *
   * @param bundleClass class that contains the desired resource
   * @param bundleKey translation key (partial) to find the correct value within the resource.
   * @param sourceID ID of the source bundle
   */
  public LocalizedException(Class bundleClass, String bundleKey, String sourceID) {
    info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID);
  }

  /**
   * Constructs an LocalizedException with a resource taken from the
   * provided class and key and substitutes the specified String
   * parameter into it.
   *
   * @param bundleClass class that contains the desired resource
   * @param bundleKey translation key (partial) to find the correct value within the resource.
   * @param sourceID ID of the source bundle
   * @param substitution object to substitute in resource entry.
   */
  public LocalizedException(Class bundleClass, String bundleKey, String sourceID,
    String substitution) {
    info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution);
  }

  /**
   * Constructs an LocalizedException with a resource taken from the
   * provided class and key and substitutes the specified Object(s)
   * parameter into it.
   *
   * @param bundleClass class that contains the desired resource
   * @param bundleKey translation key (partial) to find the correct value within the resource.
   * @param sourceID ID of the source bundle
   * @param substitutions objects to substitute in resource entry.
   */
  public LocalizedException(Class bundleClass, String bundleKey, String sourceID,
    Object[] substitutions) {
    info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
  }

  /**
   * Constructor for wrapping other exceptions with a localized exception
   *
   * @param bundleClass class that contains the desired resource
   * @param bundleKey translation key (partial) to find the correct value within the resource.
   * @param sourceID ID of the source bundle
   * @param t Throwable to put to sub-substitute in messages and for wrapping.
   * @param substitutions objects to substitute in resource entry.
   */
  public LocalizedException(Class bundleClass, String bundleKey, String sourceID,
    Throwable t, Object[] substitutions) {
    super((t == null) ? null : t.toString());
    info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
    wrapped = t;
  }

}
