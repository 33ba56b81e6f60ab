package com.wm.g11n.text;

import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.util.iContext;
import com.wm.g11n.util.wmResourceBundleLoader;

import java.text.Collator;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* A wmCollator that wraps a java.text.Collator.
* <p>
* See wmCollator for more information.<p>
*
* SYNTAX: java;LOCALE;VERSION;decomposition=[canonical|full|none];strength=[identical|primary|secondary|tertiary]
* For example: <br>
*   <code>
* java;;1;decomposition=canonical;strength=tertiary
* </code><p>
*
* @see wmCollator
*/
public class JavaCollator
	extends wmCollator {

	/**
	 * Version of this collator implementation
	 */
	private static final int m_Version = 1;

	/**
	 * Base name of the display name resource bundle
	 */
	private static final String m_ResName = "com.wm.g11n.resources.JavaCollatorDisplayNames";

	/**
	 * Tokens of the id string, matched by processIdString, toString and getAvailableValues. The
	 * type and property keys are matched without regard to case, but setProperty compares keys and
	 * values exactly.
	 */
	public static final String wmJAVACOLLATORID = "java";
	public static final String wmDECOMPOSITION = "decomposition";
	public static final String wmCANONICAL_DECOMPOSITION = "canonical";
	public static final String wmFULL_DECOMPOSITION = "full";
	public static final String wmNO_DECOMPOSITION = "none";
	public static final String wmSTRENGTH = "strength";
	public static final String wmIDENTICAL = "identical";
	public static final String wmPRIMARY = "primary";
	public static final String wmSECONDARY = "secondary";
	public static final String wmTERTIARY = "tertiary";
	/**
	 * Property name to the Vector of its allowed values
	 */
	private static Hashtable m_AvailableProperties;
	/**
	 * Property value to the matching java.text.Collator constant
	 */
	private static Hashtable m_ValueConverter;

	/**
	 * The wrapped collator. Serves compare, equals and getCollationKey.
	 */
	protected Collator m_Collator = Collator.getInstance();

	/**
	 * the current locale. Updated whenever setLocale() is called
	 */
	protected Locale m_Locale = Locale.getDefault();

	/**
	 * Strength and decomposition are kept as their string names so they can be re-applied to each
	 * new Collator made by setLocale or getInstance(Locale).
	 */
	protected String m_Strength = wmTERTIARY;
	protected String m_Decomposition = wmCANONICAL_DECOMPOSITION;

	static {
		// Allowed values per property, in the order getAvailableValues returns them.
		Vector decompositions = new Vector();
		decompositions.add(wmCANONICAL_DECOMPOSITION);
		decompositions.add(wmFULL_DECOMPOSITION);
		decompositions.add(wmNO_DECOMPOSITION);
		Vector strengths = new Vector();
		strengths.add(wmIDENTICAL);
		strengths.add(wmPRIMARY);
		strengths.add(wmSECONDARY);
		strengths.add(wmTERTIARY);
		m_AvailableProperties = new Hashtable();
		m_AvailableProperties.put(wmSTRENGTH, strengths);
		m_AvailableProperties.put(wmDECOMPOSITION, decompositions);
		m_ValueConverter = new Hashtable();
		// One map holds both strength and decomposition names. A value is looked up without
		// checking which property it belongs to.
		m_ValueConverter.put(wmCANONICAL_DECOMPOSITION, Integer.valueOf(Collator.CANONICAL_DECOMPOSITION));
		m_ValueConverter.put(wmFULL_DECOMPOSITION, Integer.valueOf(Collator.FULL_DECOMPOSITION));
		m_ValueConverter.put(wmNO_DECOMPOSITION, Integer.valueOf(Collator.NO_DECOMPOSITION));
		m_ValueConverter.put(wmIDENTICAL, Integer.valueOf(Collator.IDENTICAL));
		m_ValueConverter.put(wmPRIMARY, Integer.valueOf(Collator.PRIMARY));
		m_ValueConverter.put(wmSECONDARY, Integer.valueOf(Collator.SECONDARY));
		m_ValueConverter.put(wmTERTIARY, Integer.valueOf(Collator.TERTIARY));
	}

	/**
	 * Compares two strings with the wrapped collator.
	 */
	public int compare(String source, String target) {
		return m_Collator.compare(source, target);
	}

	/**
	 * Returns the CollationKey instance of the given string.<br>
	 *
	 * @param source The string which will be the source of the CollationKey
	 * @return A wmCollationKey object, or <CODE>null</CODE> if there is no collator.
	 *
	 * @see wmCollationKey
	 */
	public wmCollationKey getCollationKey(String source) {
		// make sure collator has been created.
		if (m_Collator != null) {
			// A new wmCollationKey wraps each key. Keys are only comparable with keys made under
			// the same strength, decomposition and locale.
			return new wmCollationKey(m_Collator.getCollationKey(source));
		}
		return null;
	}

	/**
	 * @param key The name of the key.
	 * @return The value of the key.
	 *
	 * @throws IllegalArgumentException whenever a wrong key is used.
	 */
	public String getProperty(String key)
		throws IllegalArgumentException {
		// Only "strength" and "decomposition" are known. The match is case-sensitive, and a null
		// key throws NullPointerException.
		if (key.equals(wmSTRENGTH)) {
			return m_Strength;
		} else if (key.equals(wmDECOMPOSITION)) {
			return m_Decomposition;
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Sets a property and applies it to the wrapped collator.
	 *
	 * @param key The name of the key.
	 * @param value The value of the key.
	 *
	 * @see #getAvailableValues
	 *
	 * @throws IllegalArgumentException whenever a wrong key and/or value is used.
	 */
	public void setProperty(String key, String value)
		throws IllegalArgumentException {

		if (key.equals(wmSTRENGTH)) {
			// An unknown value throws before anything changes, so the Collator and m_Strength stay
			// in step.
			Integer iVal = (Integer) m_ValueConverter.get(value);
			if (iVal == null) {
				throw new IllegalArgumentException();
			} else {
				// The wrapped collator is changed first, so m_Strength only records a value that
				// was accepted.
				m_Collator.setStrength(iVal.intValue());
				m_Strength = value;
			}
		} else if (key.equals(wmDECOMPOSITION)) {
			Integer iVal = (Integer) m_ValueConverter.get(value);
			if (iVal == null) {
				throw new IllegalArgumentException();
			} else {
				m_Collator.setDecomposition(iVal.intValue());
				m_Decomposition = value;
			}
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * @return A String Enumeration with the names of the available properties.
	 *
	 * @see #getAvailableValues
	 * @see #getProperty
	 * @see #setProperty
	 */
	public Enumeration getAvailableProperties() {
		// Hashtable key order is unspecified, so callers must not rely on strength coming before
		// decomposition.
		return m_AvailableProperties.keys();
	}

	/**
	 * @param key The name of the key whose values will be returned.
	 *
	 * @return An Enumeration to the list of values that the given key can
	 * take, or <CODE>null</CODE>, if the given key does not exist.
	 *
	 * @see #getProperty
	 */
	public Enumeration getAvailableValues(String key) {
		// Returns null rather than an empty Enumeration for an unknown key.
		Vector v = (Vector) m_AvailableProperties.get(key);
		if (v != null) {
			return v.elements();
		} else {
			return null;
		}
	}

	/**
	 * @return The name of the id displayable to the user, in the default locale.
	 */
	public String getIDDisplayName() {
		return getIDDisplayName(Locale.getDefault());
	}

	/**
	 * @param locale The locale in which locale we want the name to be in.<br>
	 * @return The name of the id displayable to the user.
	 */
	public String getIDDisplayName(Locale locale) {
		// getString throws MissingResourceException if the bundle lacks the "DisplayName" entry.
		Object o =
			wmResourceBundleLoader.getBundle(m_ResName, locale).getString(
				"DisplayName");
		return (String) o;
	}

	/**
	 * @param propValue A property value.<br>
	 * @param locale The locale in which locale we want the name to be in.<br>
	 * @return The name of the value displayable to the user.
	 */
	public String getPropValueDisplayName(String propValue, Locale locale) {
		// The value name itself is the bundle key, e.g. "tertiary".
		Object o =
			wmResourceBundleLoader.getBundle(m_ResName, locale).getString(
				propValue);
		return (String) o;
	}

	/**
	 * Starts an instance of the collator based on the given id.<br>
	 *
	 * @param id The id of the collator.
	 * @param localeName The locale's name for this instance.
	 *
	 * @return A wmCollator instance based on the given information.
	 */
	public static wmCollator getInstanceImpl(String id, String localeName) {
		// Null inputs become empty strings, so the steps below never see null.
		if (id == null) {
			id = "";
		}

		if (localeName == null) {
			localeName = "";
		}

		// The locale is set before the id is parsed. A locale field in the id therefore overrides
		// localeName, and strength settings in the id are applied to the final collator.
		Locale pl = (new iContext(localeName)).getJavaLocale(true);

		JavaCollator ret = new JavaCollator();
		ret.setLocale(pl);
		processIdString(ret, id);

		return ret;
	}

	/**
   * Applies the settings of an id string to a collator.<p>
   * see wmCollator for formatting instructions<p>
   *
   * @param c The JavaCollator to configure.
   * @param id The string id from the wmCollator.getInstance() call
   */
	private static void processIdString(JavaCollator c, String id) {
		// An empty id leaves the defaults in place: tertiary strength and canonical decomposition.
		if (id == null) {
			return;
		}
		if (id.equals("")) {
			return;
		}

		DEBUG.println(
			new StringBuffer()
				.append("\nJavaCollator: processIdString: id=")
				.append(id)
				.toString());

		// Delimiters are returned as tokens so that empty fields can be detected. For example,
		// "java;;1;decomposition=canonical" yields the fields "java", "" (locale), "1", then
		// "decomposition=canonical".
		StringTokenizer st = new StringTokenizer(id, ";", true);
		if (st.countTokens() == 0)
			return;

		int index = 0;
		boolean lastTokenWasDelimit = false;
		while (st.hasMoreTokens()) {
			String el = st.nextToken();

			// two delimiters in a row stand for an empty field
			if (el.equals(";")) {
				// A single ";" only separates fields. A second one in a row produces an empty
				// field, which then advances index.
				if (lastTokenWasDelimit == false) {
					lastTokenWasDelimit = true;
					continue;
				}
				el = "";
			} else {
				lastTokenWasDelimit = false;
			}
			// Field order is fixed: type, locale, version, then any number of key=value settings.
			// A field after the type that contains "=" is always read as key=value.
			int field = index++;
			if (field > 0 && el.indexOf("=") >= 0) field = 3;
			switch (field) {
				case 0 :
					// Any type other than "java" (in any case) stops parsing with
					// IllegalArgumentException.
					if (!el.equalsIgnoreCase(JavaCollator.wmJAVACOLLATORID)) {
						// halt here
						DEBUG.println(
							new StringBuffer()
								.append("JavaCollator: processIdString: wrong type: ")
								.append(el)
								.toString());
						throw new IllegalArgumentException();
					}
					break;
				case 1 :
					DEBUG.println(
						new StringBuffer()
							.append("JavaCollator: processIdString: locale: ")
							.append(el)
							.toString());
					DEBUG.println(wmCollator.parseLocale(el));
					// An empty locale field leaves the current locale in place.
					if (!el.equals(""))
						c.setLocale(wmCollator.parseLocale(el));
					break;
				case 2 :
					DEBUG.println(
						new StringBuffer()
							.append("JavaCollator: processIdString: version number: ")
							.append(el)
							.toString());
					// the version number is not used
					break;
				default :
					StringTokenizer st2 = new StringTokenizer(el, "=");
					// Fields without a "=" pair, such as "strength" alone, are ignored silently.
					if (st2.countTokens() < 2)
						break;
					String key = st2.nextToken();
					String val = st2.nextToken();
					// Other keys are skipped. Accepted keys reach setProperty, which may still
					// throw on the key or the value.
					if (key.equalsIgnoreCase(wmSTRENGTH)
						|| key.equalsIgnoreCase(wmDECOMPOSITION))
						c.setProperty(key, val);
					break;
			} // switch indexed token.
		} // while there are more tokens
	} // processIdString
	/**
	 * Starts an instance of the collator based on the given id.<br>
	 *
	 * The locale stays the default locale unless the id names one.
	 *
	 * @param id The id of the collator in the wmCollator format.
	 *
	 * @return A wmCollator instance based on the given information.
	 */
	public static wmCollator getInstanceImpl(String id) {
		if (id == null) {
			id = "";
		}

		JavaCollator ret = new JavaCollator();
		// No locale is given here, so the default locale stays unless the id names one.
		processIdString(ret, id);

		return ret;
	}

	/**
	 * @return version number of this collator implementation
	 */
	public int getVersion() {
		return m_Version;
	}

	/**
	 * Compares two objects with the wrapped collator.
	 *
	 * @see java.text.Collator
	 * @see wmCollator
	 */
	public int compare(Object source, Object target) {
		return m_Collator.compare(source, target);
	}

	/**
	 * @param source The first string to compare.
	 * @param target The second string to compare.
	 * @return true if equal according to the wrapped collator, false if different
	 */
	public boolean equals(String source, String target) {
		return m_Collator.equals(source, target);
	}

	/**
	 * @return A collator instance based on the default locale
	 */
	public wmCollator getInstance() {
		return getInstance(Locale.getDefault());
	}

	/**
	 * The new collator is initialized with the default
	 * strength and decomposition.
	 *
	 * @return A collator instance based on the given locale
	 */
	public wmCollator getInstance(Locale newlocale) {
		// A fresh JavaCollator is returned and this instance is left unchanged.
		JavaCollator c = new JavaCollator();
		c.m_Collator = java.text.Collator.getInstance(newlocale);
		c.m_Locale = newlocale;
		// The new instance still has the default strength and decomposition, which are applied
		// here to the locale's Collator.
		c.setProperty(wmSTRENGTH, c.m_Strength);
		c.setProperty(wmDECOMPOSITION, c.m_Decomposition);
		return c;
	}

	/**
	 * @param loc The locale the description is given in.
	 * @return A fully-formatted, human-readable description of this collator
	 * instance.
	 */
	public String getDisplayName(Locale loc) {

		ResourceBundle rb =
			wmResourceBundleLoader.getBundle(m_ResName, loc);

		StringBuffer result = new StringBuffer();

		// The result has the shape locale, separator, value, separator, value, in Hashtable key
		// order.
		result.append(m_Locale.toString());
		for (Enumeration e = getAvailableProperties();
			e.hasMoreElements();
			) {
			String v = getProperty((String) e.nextElement());
			result.append(rb.getString("propertySeparator"));
			result.append(getPropValueDisplayName(v, loc));
		}

		Object[] messageArguments =
			{ getIDDisplayName(loc), result.toString()
		};

		// {0} is the collator's display name and {1} is the locale-and-values text.
		return MessageFormat.format(rb.getString("displayNamePattern"), messageArguments);
	}

	/**
	 * @return String form of the collator, suitable for recreating the collator using
	 * wmCollator.getInstance()
	 */
	public String toString() {
		// The output has the form "java;en_US;1;decomposition=canonical;strength=tertiary".
		// processIdString parses it back field by field.
		StringBuffer ret = new StringBuffer();
		ret.append(JavaCollator.wmJAVACOLLATORID);
		ret.append(";");
		ret.append(m_Locale.toString());
		ret.append(";");
		ret.append(JavaCollator.m_Version);
		ret.append(";");
		ret.append(JavaCollator.wmDECOMPOSITION);
		ret.append("=");
		ret.append(m_Decomposition);
		ret.append(";");
		ret.append(JavaCollator.wmSTRENGTH);
		ret.append("=");
		ret.append(m_Strength);
		return ret.toString();
	}
	/**
	 * Like toString, but without the locale and version.
	 *
	 * @return String form of the collator without its locale
	 */
	public String toStringNoLocale() {
		StringBuffer ret = new StringBuffer();
		ret.append(JavaCollator.wmJAVACOLLATORID);
		ret.append(";");
		ret.append(JavaCollator.wmDECOMPOSITION);
		ret.append("=");
		ret.append(m_Decomposition);
		ret.append(";");
		ret.append(JavaCollator.wmSTRENGTH);
		ret.append("=");
		ret.append(m_Strength);
		return ret.toString();
	}
	/**
	 * JavaCollator is locale-sensitive because the wrapped collator depends on the locale
	 */
	public boolean isLocaleSensitive() {
		return true;
	}
	/**
	 * returns the locale used for collation
	 *
	 * @return Locale object
	 */
	public Locale getLocale() {
		// A null m_Locale is reported as the default locale.
		return (m_Locale != null) ? m_Locale : Locale.getDefault();
	}
	/**
	 * sets a new locale
	 */
	public void setLocale(Locale newLocale) {
		// A null locale becomes the root locale rather than throwing.
		if (newLocale == null) {
			newLocale = new Locale("", "");
		}
		// If the locale is unchanged, the current Collator and its settings are kept.
		if (m_Locale.equals(newLocale)) {
			return;
		}
		// Replacing the Collator resets its strength and decomposition, so the saved names must be
		// re-applied below.
		m_Locale = newLocale;
		// a new collator is needed for the new locale
		m_Collator = java.text.Collator.getInstance(m_Locale);

		// re-apply strength and decomposition to the new collator
		setProperty(wmSTRENGTH, m_Strength);
		setProperty(wmDECOMPOSITION, m_Decomposition);
	}
	/**
	 * @return The type of the wmCollator.
	 *
	 * @see wmCollator
	 */
	public String getType() {
		return wmJAVACOLLATORID;
	}
	/**
	 * @return Identifier describing this collator, same as toString().
	 */
	public String getID() {
		return toString();
	}

} // JavaCollator
