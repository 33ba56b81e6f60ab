package com.wm.g11n.text;

import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 *  A collator is a Comparator: it returns -1 (less than), 0 (= equal), and +1
 *  (greater).
 */
public abstract class wmCollator
{
	public static final String SEPARATOR = ";";

	/**
	 *  Compare two strings with this collator.
	 */
	public abstract int compare(String s1, String s2);

	public abstract int compare(Object s1, Object s2);

	public abstract boolean equals(String s1, String s2);

	/**
	 *  Need to use wmCollator's static methods to get this
	 *
	 *@return    The abstract value
	 */
	public abstract wmCollator getInstance();

	/**
	 *
	 *@param  loc  The value
	 *@return      The abstract value
	 */
	public abstract wmCollator getInstance(Locale loc);

	/**
	 *  Get an instance based on a id string. The first field of the id string
	 *  selects the collator type; unknown types give a Java collator.
	 *
	 *@param  idString  The value
	 *@return           The value
	 */
	public static wmCollator getInstance(String idString) {
		wmCollator result = null;

		// A null or empty ID selects the Java collator.
		if (((idString == null)) || (idString.equals(""))) {
			idString = "java";
		}

		// Return the actual collator by parsing the idString
		String type = null;
		StringTokenizer st = new StringTokenizer(idString, SEPARATOR);
		if (st.countTokens() == 0) {
			type = "java";
		}
		else {
			type = st.nextToken();
		}

		// The type match ignores case. Any unrecognized type, including "java", falls through to
		// the Java collator.
		if (type.equalsIgnoreCase("binary")) {
			result = BinaryCollator.getInstanceImpl(idString);
		}
		else if (type.equalsIgnoreCase(UCACollator.wmUCACOLLATORID)) {
			// The one-argument form takes the locale from the default context, not from the ID.
			result = UCACollator.getInstanceImpl(idString);
		}
		else {
			result = JavaCollator.getInstanceImpl(idString);
		}

		return result;
	}

	/**
	 *  Get an instance based on a id string.
	 *
	 *@param  idString      Value can start with "java", "binary" or "uca" to specify type
	 *@param  localeString  The locale
	 *@return               The instance
	 */
	public static wmCollator getInstance(String idString, String localeString)
	{
		wmCollator result = null;

		if (((idString == null)) || (idString.equals(""))) {
			idString = "java";
	}

		// A null locale string becomes empty. Implementations then resolve it through their own
		// parsing.
		if ((localeString == null))
		{
			localeString = "";
		}

		// Return the actual collator by parsing the idString
		String type = null;
		StringTokenizer st = new StringTokenizer(idString, SEPARATOR);
		if (st.countTokens() == 0) {
			type = "java";
		}
		else {
			type = st.nextToken();
		}

		if (type.equalsIgnoreCase("binary")) {
			result = BinaryCollator.getInstanceImpl(idString, localeString);
		}
		else if (type.equalsIgnoreCase(UCACollator.wmUCACOLLATORID)) {
			result = UCACollator.getInstanceImpl(idString, localeString);
		}
		else {
			result = JavaCollator.getInstanceImpl(idString, localeString);
		}

		return result;
	}

	/**
	 *  Get the version number of this collator.
	 *
	 *@return    The version
	 */
	public abstract int getVersion();

	/**
	 *  Get this collator's id string. It is not the same as the Class name.
	 *
	 *@return    The id value
	 */
	public abstract String toString();

	/**
	 *  Get this collator's id string, without locale information. This may be used
	 *  for collators that contain the locale information in another portion of
	 *  their objects.
	 *
	 *@return    The id string minus the locale
	 */
	public abstract String toStringNoLocale();

	/**
	 *  Get the display name for this collator, e.g. Binary Collator for use on the
	 *  client side
	 *
	 *@return    The display name in the default locale
	 */
	public abstract String getIDDisplayName();

	/**
	 *  Get the display name for this collator, e.g. Binary Collator for use on the
	 *  client side
	 *
	 *@param  locale_  The locale to get the name in
	 *@return          The display name
	 */
	public abstract String getIDDisplayName(Locale locale_);


	/**
	 *  Get the display name for a property value as a String for use on client
	 *
	 *@param  propertyValue  The property value
	 *@param  locale         The locale to get the name in
	 *@return                the display name
	 */
	public abstract String getPropValueDisplayName(String propertyValue, Locale locale);

	/**
	 *  Get the names of the configurable properties, e.g. strength or decomposition.
	 *
	 *@return    The list of properties
	 */
	public abstract Enumeration getAvailableProperties();

	/**
	 *  The list of values available for a property
	 *
	 *@param  propertyName  The name of the property to be checked
	 *@return               The available values of the property
	 */
	public abstract Enumeration getAvailableValues(String propertyName);

	/**
	 *  Is this object dependent on the locale?
	 *
	 *@return    The value
	 */
	public abstract boolean isLocaleSensitive();

	/**
	 *  Get a specific property for this object
	 *
	 *@param  propertyName               The property name
	 *@return                            The property that was requested
	 *@exception  IllegalArgumentException  Thrown if any of the properties are
	 *      illegal for this collator.
	 */
	public abstract String getProperty(String propertyName) throws IllegalArgumentException;

	/**
	 *  Set a specific property for this object
	 *
	 *@param  propertyName               The property name
	 *@param  propertyValue              The property value
	 *@exception  IllegalArgumentException  Thrown if any of the properties are
	 *      illegal for this collator.
	 */
	public abstract void setProperty(String propertyName, String propertyValue) throws IllegalArgumentException;

	/**
	 *  Get this collator's collation key, for use with data structures
	 *
	 *@param  source  The value
	 *@return         The collationKey value
	 */
	public abstract wmCollationKey getCollationKey(String source);

	/**
	 *  Get the locale for this object
	 *
	 *@return    The locale
	 */
	public abstract Locale getLocale();

	/**
	 *  Set the locale for this object
	 *
	 *@param  loc  The new locale
	 */
	public abstract void setLocale(Locale loc);

	/**
	 *  Get the type of this collator
	 *
	 *@return    The type
	 */
	public abstract String getType();

	/**
	 *  Get the id of this collator
	 *
	 *@return    The id
	 */
	public abstract String getID();

	/**
	 *  Get the display name of this collator
	 *
	 *@param  loc - a locale to get the name in
	 *@return      the display name
	 */
	public abstract String getDisplayName(Locale loc);

	/**
	 *  Parses and verifies locale string. Includes locale variant.
	 *
	 *@param  value  The locale string ie en_US or fr_CA_VARIANT
	 *@return        The locale, will always return valid.
	 */
	public static Locale parseLocale(String value)
	{
		Locale result = null;

		if ((value == null) || (value.equals("")))
		{
			// blank occurs when Locale is set empty to make locale insensitive
			return (new Locale("",""));
		}

		// The variant may itself contain "_"
		StringTokenizer st = new StringTokenizer(value, "_");

		String language = "";
		String country = "";
		String variant = "";

		int parmNum = 0;
		String tk = "";
		while (st.hasMoreTokens())
		{
			tk = st.nextToken();
			switch (parmNum++)
			{
				case 0:
					// language
					language = tk;
					break;
				case 1:
					// country
					country = tk;
					break;
				default:
					// variant, may include locale stuff
					variant = variant + ((variant.length() == 0) ? "" : "_") +
							tk;
					break;
			}
		}

		// language, country, variant
		result = new Locale(language, country, variant);

		return result;
	}
}
