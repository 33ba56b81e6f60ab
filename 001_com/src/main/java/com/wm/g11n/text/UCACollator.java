package com.wm.g11n.text;

import com.ibm.icu.text.Collator;
import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.util.iContext;
import com.wm.g11n.util.wmResourceBundleLoader;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class UCACollator extends wmCollator {

	private static final int m_Version = 1;

	// Name of the resource bundle
	private final static String m_ResName =
			"com.wm.g11n.resources.UCACollatorDisplayNames";

	// ID format: uca;en_US;1;decomposition=canonical;strength=tertiary
	public static final String wmUCACOLLATORID = "uca";
	public static final String wmDECOMPOSITION = "decomposition";
	public static final String wmCANONICAL_DECOMPOSITION = "canonical";
	public static final String wmNO_DECOMPOSITION = "none";
	public static final String wmSTRENGTH = "strength";
	public static final String wmIDENTICAL = "identical";
	public static final String wmPRIMARY = "primary";
	public static final String wmSECONDARY = "secondary";
	public static final String wmTERTIARY = "tertiary";
	public static final String wmQUATERNARY = "quaternary";

	private static Hashtable m_AvailableProperties;
	private static Hashtable m_ValueConverter;

// Static initialization
	static {

		// Available decomposition values
		Vector av1 = new Vector();
		av1.add(wmCANONICAL_DECOMPOSITION);
		av1.add(wmNO_DECOMPOSITION);

		// Available strength values
		Vector av2 = new Vector();
		av2.add(wmIDENTICAL);
		av2.add(wmPRIMARY);    // "Base" letters: A, B, C, etc.
		av2.add(wmSECONDARY);  // "Accents": e.g. combining acute accent
		av2.add(wmTERTIARY);
		av2.add(wmQUATERNARY);

		m_AvailableProperties = new Hashtable();
		m_AvailableProperties.put(wmSTRENGTH, av2);
		m_AvailableProperties.put(wmDECOMPOSITION, av1);

		m_ValueConverter = new Hashtable();
		m_ValueConverter.put(wmCANONICAL_DECOMPOSITION, new Integer(Collator.CANONICAL_DECOMPOSITION));
		m_ValueConverter.put(wmNO_DECOMPOSITION, new Integer(Collator.NO_DECOMPOSITION));
		m_ValueConverter.put(wmIDENTICAL, new Integer(Collator.IDENTICAL));
		m_ValueConverter.put(wmPRIMARY, new Integer(Collator.PRIMARY));
		m_ValueConverter.put(wmSECONDARY, new Integer(Collator.SECONDARY));
		m_ValueConverter.put(wmTERTIARY, new Integer(Collator.TERTIARY));
		m_ValueConverter.put(wmQUATERNARY, new Integer(Collator.QUATERNARY));
	}

// The name of the collator, displayed in the given locale (default: the system default locale).
	public String getIDDisplayName()
	{
		return getIDDisplayName( Locale.getDefault() );
	}
	public String getIDDisplayName( Locale loc)
	{
		ResourceBundle rb = wmResourceBundleLoader.getBundle( this.m_ResName, loc );
		return rb.getString( "DisplayName" );
	}


	public int compare(String source, String target) {
		return m_Collator.compare(source, target);
	}

	public int compare(Object source, Object target) {
		return m_Collator.compare(source, target);
	}

	public boolean equals(String source, String target) {
		return m_Collator.equals(source, target);
	}

	public wmCollator getInstance() {
		return getInstance(Locale.getDefault());
	}

	public String getID() {
		return wmUCACOLLATORID;
	}


	/**
	 * The locale is turned into a locale string and passed through the generic factory with the
	 * bare "uca" ID. The result is a fresh collator with default properties, not a copy of this
	 * one.
	 */
	public wmCollator getInstance(Locale locale) {
		iContext context = new iContext(locale);
		String strLocale = context.toString();
		DEBUG.println("UCACollator: getInstance(#locale): " + strLocale );

		return getInstance(wmUCACOLLATORID, strLocale );
	}

	public static wmCollator getInstanceImpl(String idString, String localeString) {
		wmCollator result = null;

		// The default constructor first builds a collator for the default locale. It is replaced
		// right after by one for the requested locale.
		UCACollator col = new UCACollator();
		// Use iContext to parse the string
		iContext context = new iContext( localeString);
		Locale javaLocale = context.getJavaLocale(true);
		col.m_Collator = Collator.getInstance(javaLocale);

		col.m_Locale = javaLocale;

		processIdString(idString, col);
		result = col;

		return result;
	}

	public wmCollationKey getCollationKey(String source) {
		if (m_Collator != null) {
			return new wmCollationKey(m_Collator.getCollationKey(source));
		}
		else {
			return null;
		}
	}

	public int getVersion() {
		return m_Version;
	}

	public Enumeration getAvailableProperties() {
		return m_AvailableProperties.keys();
	}

	public Enumeration getAvailableValues(String propertyName) {
		Vector v = (Vector) m_AvailableProperties.get(propertyName);

		if (v != null) {
			return v.elements();
		}
		else {
			return null;
		}
	}

	public String getPropValueDisplayName(String value, Locale locale) {
			ResourceBundle rb = wmResourceBundleLoader.
			getBundle(m_ResName, locale);
			return rb.getString(value);
	}

	private static void processIdString(String idString, UCACollator col) {
		// Process the ID string and set the UCACollator parms
		// Set up the defaults
		String dec = col.m_Decomposition;
		String strength = col.m_Strength;

		if (((idString == null)) || (idString.length() == 0)) {
			// done, the dec and strength variables will be given their default values below
		}
		else {
			// The string was good, parse it
			String key = null;
			String value = null;
			int tokenCount = 0;
			String tk = null;
			boolean lastSep = false;

			// Only an ID containing "=" is parsed by field position. Any other non-empty ID is
			// searched for known value names anywhere in the text.
			if (idString.indexOf("=") >= 0) {
				// Separators are returned as tokens, so two separators in a row yield an empty
				// field and the later fields keep their positions. For example
				// "uca;;1;strength=primary" gives an empty locale field.
				StringTokenizer st = new StringTokenizer(idString, SEPARATOR, true);
				if (st.countTokens() == 0) return;
				while (st.hasMoreTokens()) {
					tk = st.nextToken();
					if (tk.equals(SEPARATOR)) {
						if (lastSep == false) {
							lastSep = true;
							continue;
						}
						else {
							// empty field between separators
							tk = "";
						}
					}
					else {
						lastSep = false;
					}
					// Fields are positional: 0 is the type, 1 is the locale, 2 is the version, and
					// every later field is key=value. A field after the type that contains "=" is
					// always read as key=value.
					int field = tokenCount++;
					if (field > 0 && tk.indexOf("=") >= 0) field = 3;
					switch (field) {
					case 0: // type
					if (tk.equalsIgnoreCase(wmUCACOLLATORID)) {
						// nothing to do
					}
					else {
						DEBUG.println("UCACollator: processIdString: wrong type: " + tk);
						return;
					}
					break;
					case 1: // locale
					// An empty locale field parses to the root locale. setLocale then rebuilds the
					// collator and reapplies the current strength and decomposition.
					Locale l = wmCollator.parseLocale(tk);
					col.setLocale(l);
					break;
					case 2: // version field, ignored
					break;
					default: // key=value
					// A field without "=", or with nothing after it, makes nextToken throw
					// NoSuchElementException, and that exception is not caught here.
					StringTokenizer pt = new StringTokenizer(tk, "=");
					key = pt.nextToken();
					value = pt.nextToken();
					// Unknown keys are skipped silently. A known key with an unknown value makes
					// setProperty throw IllegalArgumentException.
					if (key.equalsIgnoreCase(wmSTRENGTH) || key.equalsIgnoreCase(wmDECOMPOSITION)) {
						col.setProperty(key.toLowerCase(), value);
					}
					break;
					}
				}
				// Property values not named in the ID keep the defaults from the field
				// initializers. Both are reapplied so the ICU collator matches the stored names.
				col.setProperty(wmSTRENGTH, col.m_Strength);
				col.setProperty(wmDECOMPOSITION, col.m_Decomposition);
				return;
			}
			else {
				try {
					Enumeration ekey = m_AvailableProperties.keys();
					while (ekey.hasMoreElements()) {
						key = (String) ekey.nextElement(); // Key
						DEBUG.println("UCACollator: processIdString: key:"+key);
						// Matching is by substring with no field boundaries, and later matches
						// overwrite earlier ones. Exceptions from setProperty are swallowed by the
						// catch below.
						for (String value1 : (Collection<String>) m_AvailableProperties.get(key)) {
							if (idString.indexOf(value1) >= 0) {
								DEBUG.println("UCACollator: processIdString: setting " + key + "=" + value1);
								col.setProperty(key,value1);
							}
						}
					}
				}
				catch (Exception e1) { }
				col.setProperty(wmSTRENGTH, col.m_Strength);
				col.setProperty(wmDECOMPOSITION, col.m_Decomposition);
				return;
			}
		}

		// This is reached only for a null or empty ID. It reapplies the defaults so the ICU
		// collator's strength and decomposition match the stored names.
		col.setProperty(wmSTRENGTH, strength);
		col.setProperty(wmDECOMPOSITION, dec);
	}

	public static wmCollator getInstanceImpl(String idString) {
		wmCollator col = getInstanceImpl(
		idString, iContext.getDefault().getRfc3066());
		return col;
	}

	public String getProperty(String propertyName) throws IllegalArgumentException {
		if (propertyName.equals(wmSTRENGTH)) {
			return m_Strength;
		}
		else if (propertyName.equals(wmDECOMPOSITION)) {
			return m_Decomposition;
		}
		else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Strength and decomposition share one value map. So a decomposition name passed as a
	 * strength, or the reverse, is not rejected here and sets the ICU field to that constant's
	 * integer.
	 */
	public void setProperty(String propertyName, String propertyValue) throws IllegalArgumentException {
		if (propertyName.equals(wmSTRENGTH)) {
			Integer intVal = (Integer) m_ValueConverter.get(propertyValue);

			if (intVal == null) {
				throw new IllegalArgumentException();
			}
			else {
				m_Collator.setStrength(intVal.intValue());
				m_Strength = propertyValue;
			}
		}
		else if (propertyName.equals(wmDECOMPOSITION)) {
			Integer intVal = (Integer) m_ValueConverter.get(propertyValue);

			if (intVal == null) {
				throw new IllegalArgumentException();
			}
			else {
				m_Collator.setDecomposition(intVal.intValue());
				m_Decomposition = propertyValue;
			}
		}
		else {
			throw new IllegalArgumentException();
		}
	}
		/**
		 * m_Strength and m_Decomposition must always name a key of m_ValueConverter. setLocale
		 * reapplies them, and an unknown name would throw there.
		 */
		protected Collator m_Collator = Collator.getInstance();
		protected Locale m_Locale = Locale.getDefault();
		protected String m_Strength = wmTERTIARY;
		protected String m_Decomposition = wmCANONICAL_DECOMPOSITION;

		public UCACollator() {
			return;
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			// The output is in the positional format processIdString parses. For example
			// "uca;en_US;1;decomposition=canonical;strength=tertiary".
			sb.append(wmUCACOLLATORID).append(SEPARATOR).append(
			m_Locale.toString()).append(SEPARATOR).append(
			m_Version).append(SEPARATOR).append(wmDECOMPOSITION).append(
			"=").append(m_Decomposition).append(SEPARATOR).append(wmSTRENGTH).append(
			"=").append(m_Strength);

			return sb.toString();
		}

	/**
	 *  Return an ID string without any locale information. This may be used when
	 *  we have a single object that is expected to have its locale set later on.
	 *
	 *@return        The ID string without the locale
	 */
		public String toStringNoLocale()
		{
			StringBuffer sb = new StringBuffer();
			// Without the locale and version fields, the key=value pairs shift to fields 1 and 2.
			// processIdString reads any field after the type that contains "=" as key=value, so
			// they are still applied.
			sb.append(wmUCACOLLATORID).append(SEPARATOR).
			   append(wmDECOMPOSITION).append( "=").append(m_Decomposition).append(SEPARATOR).
			   append(wmSTRENGTH).append("=").append(m_Strength);

			return sb.toString();
		}

	/**
	 *  Is this object dependent on the locale, e.g. to get the collation string?
	 *
	 *@return    The value
	 */
		public boolean isLocaleSensitive() {
			return true;
		}

	/**
	 *  Get the locale for this object
	 *
	 *@return    The locale
	 */
		public Locale getLocale() {
			return (this.m_Locale != null) ? this.m_Locale : Locale.getDefault();
		}

	/**
	 *  Set the locale for this object
	 *
	 *@param  loc  The new locale
	 */

		public void setLocale(Locale loc) {
			if (loc == null) {
				loc = new Locale("","");
			}
			// Locales are compared by their string form, so setting an equal locale keeps the
			// existing collator and its settings.
			if (!(m_Locale.toString().equals(loc.toString()))) {
				m_Locale = loc;
				m_Collator = Collator.getInstance(m_Locale);
				// must set the properties after chg. the collator, otherwise they're lost
				setProperty(wmSTRENGTH,m_Strength);
				setProperty(wmDECOMPOSITION,m_Decomposition);
			}
		}

	/**
	 *  Get the type of this collator
	 *
	 *@return    The type
	 */
		public String getType() {
			return wmUCACOLLATORID;
		}

		public String getDisplayName(Locale displaylocale)
		{
			ResourceBundle rb = wmResourceBundleLoader.
			getBundle(m_ResName, displaylocale);

			// the following args to MessageFormat are:
			// 0: id display name (getIDDisplayName)
			// 1: locale + display names of the property values
			StringBuffer mfargs1 = new StringBuffer();
			mfargs1.append(m_Locale.toString());

			Enumeration props = getAvailableProperties();
			while (props.hasMoreElements()){
				// The Hashtable key order is not fixed, so the order of the property values in the
				// display name can vary.
				String prop = getProperty((String) props.nextElement());
				mfargs1.append(rb.getString("propertySeparator"));
				// Each property value name doubles as a resource key in the display-name bundle.
				mfargs1.append(getPropValueDisplayName(prop, displaylocale));
			}

			Object[] mfargs = {
				getIDDisplayName(displaylocale),
				mfargs1.toString()
				};

			final String pattern = rb.getString("displayNamePattern");
			return MessageFormat.format(pattern, mfargs);
		}

}
