package com.wm.g11n.util.data;

import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.util.iContext;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * The ianaNames class provides human readable names for some IANA language
 * tag constituents.
 */

public class ianaNames {

	/**
	 * Filled once by the static block below. Only keys ending in ".code" and starting with
	 * "redundant." or "grandfathered." are used from it; the other entries are ignored by this
	 * class.
	 */
	static Properties ianareg;
	/**
	 * Maps each registered code to Boolean.TRUE if it is grandfathered and Boolean.FALSE if it is
	 * redundant. Lookups lowercase the query but the stored keys are taken from the file as
	 * written, so codes in the file must be lowercase to be found.
	 */
	private static Hashtable validCodes = new Hashtable();

	private static final TreeSet iana_variants;
	private static final TreeSet iana_sublangs;

	static {

		try {
			ianareg = new Properties();
			// If the resource is absent, getSystemResourceAsStream returns null and load throws,
			// so the resource bundle fallback below runs.
			ianareg.load(ClassLoader.getSystemResourceAsStream("com/wm/g11n/util/data/ianareg.properties"));
		} catch (Exception e) {
			DEBUG.println("ianaNames: (constructor): unable to read ianareg.properties (1)");
			// Fall back to loading the data as a resource bundle
			try {
				// The empty Locale selects the base bundle with no language suffix.
				ResourceBundle irb = ResourceBundle.getBundle("com.wm.g11n.util.data.ianareg", new Locale("", ""));
				Enumeration keys = irb.getKeys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					String value = irb.getString(key);
					ianareg.put(key, value);
				}
			} catch (java.util.MissingResourceException mre) {
				// If both loads fail, ianareg stays empty, so validCodes is empty and every tag is
				// reported as invalid.
				DEBUG.println("ianaNames: (constructor): unable to find the ianareg properties file (2)");
				// This branch effectively ignores the ianareg
				// properties
			}
		}

		Enumeration en = ianareg.keys();
		while (en.hasMoreElements()) {
			String k = (String) en.nextElement();
			if (!k.endsWith(".code"))
				continue;

			if (k.startsWith("redundant.")) {
				// If one code appears under both prefixes, whichever key the Hashtable enumerates
				// last decides its flag, and that order is not fixed.
				validCodes.put(ianareg.get(k), Boolean.FALSE);
				DEBUG.println("ianaNames: (static): redundant " + k);
			} else if (k.startsWith("grandfathered.")) {
				validCodes.put(ianareg.get(k), Boolean.TRUE);
				DEBUG.println("ianaNames: (static): grandfathered " + k);
			}
		}

		iana_variants = new TreeSet();
		iana_variants.add("gaulish");
		iana_variants.add("boont");
		iana_variants.add("scouse");
		iana_variants.add("guoyu");
		iana_variants.add("hakka");
		iana_variants.add("xiang");
		iana_variants.add("nedis");
		iana_variants.add("rozaj");

		// Nothing is ever added, so the sublang array and iterator are always empty.
		iana_sublangs = new TreeSet();

	}

	/**
	 * Map a IANA grandfathered tag into an iContext object.
	 *
	 * @param name
	 *            String grandfathered language code to be mapped.
	 * @return iContext of tag, or null if grandfathered tag is unknown.
	 */
	public static iContext mapGrandfatheredTag(String name) {
		if (name == null)
			return null;
		if (name.equals(""))
			return null;
		name = name.toLowerCase();
		// Only tags flagged TRUE are mapped. Redundant or unknown tags return null.
		if (!ianaNames.grandfatherTag(name))
			return null;

		iContext context = new iContext();

		if (name.equals("art-lojban")) {
			// The Lojban language
			context.setLanguage("jbo");
			return context;
		}

		// The first token is consumed here. The "sgn" branch reads the tokens that follow.
		StringTokenizer st = new StringTokenizer(name, "-");
		String language = st.nextToken();

		if (language.equals("de")) {
			// A German language tag
			context.setLanguage("de");
			// For example, "de-1901" gets the extension "1901" and no region.
			if (name.endsWith("1901")) {
				context.addExtension("IANA", "1901");
			} else if (name.endsWith("1996")) {
				context.addExtension("IANA", "1996");
			}
			// The check needs a hyphen on both sides, so "de-ch-1901" gives the region CH, while a
			// tag that ends in the region part sets no region.
			if (name.indexOf("-at-") > 0) {
				context.setRegion("AT");
			} else if (name.indexOf("-de-") > 0) {
				context.setRegion("DE");
			} else if (name.indexOf("-ch-") > 0) {
				context.setRegion("CH");
			}

		} else if (name.equals("en-gb-oed")) {
			// The English language with spellings in the Oxford English
			// Dictionary
			context.setLanguage("en");
			context.setRegion("GB");
			context.addExtension("IANA", "OED");

		} else if (language.equals("i")) {
			// IANA-registered "i-" tags
			if (name.equals("i-klingon")) {
				context.setLanguage("tlh");
			} else {
				// Keep the whole tag as the language
				context.setLanguage(name);
			}

		} else if (language.equals("sgn")) {
			// Signed languages
			String sublang = null;
			// For example, "sgn-be-fr" gives the region "be", left lowercase as it was given, and
			// the IANA extension "fr". Any tokens after these are dropped.
			String variant = null;
			if (st.hasMoreTokens()) {
				sublang = st.nextToken();
			}
			if (st.hasMoreTokens()) {
				variant = st.nextToken();
			}
			context.setLanguage("sgn");
			if (sublang != null) {
				context.setRegion(sublang);
			}
			if (variant != null) {
				context.addExtension("IANA", variant);
			}

		} else if (language.equals("zh")) {
			// Variants of Chinese
			context.setLanguage("zh");
			if (name.equals("zh-gan")) {
				context.addSubLang("gan");
			} else if (name.equals("zh-min")) {
				context.addSubLang("min");
			} else if (name.equals("zh-min-nan")) {
				context.addSubLang("min");
				context.addSubLang("nan");
			} else if (name.equals("zh-wuu")) {
				context.addSubLang("wuu");
			} else if (name.equals("zh-yue")) {
				context.addSubLang("yue");
			}
		}

		// A grandfathered tag that no branch recognises is still returned, as a context with
		// nothing set.
		return context;
	}

	/**
	 * Fetches the complete list of IANA language code that this class knows
	 * about.
	 * 
	 * @return array containing all of the legal values for an IANA code.
	 */
	public static String[] getValidCodes() {
		Set keys = validCodes.keySet();
		// The order is whatever the Hashtable yields, not sorted.
		return (String[]) keys.toArray(new String[keys.size()]);
	}

	/**
	 * Fetches the complete list of IANA variant codes that this class knows
	 * about.
	 *
	 * @return array containing all known variant codes.
	 */
	public static String[] getIanaVariants() {
		String[] array = new String[iana_variants.size()];
		return (String[]) iana_variants.toArray(array);
	}

	/**
	 * Fetches the complete list of IANA sublang codes that this class knows
	 * about.
	 *
	 * @return array containing all known sublang codes.
	 */
	public static String[] getIanaSublangs() {
		String[] array = new String[iana_sublangs.size()];
		return (String[]) iana_sublangs.toArray(array);
	}

	/**
	 * Returns the display name for a language code in a given Locale. If the
	 * tag is invalid, the tag is returned. If no display name is found for a
	 * tag, the tag is returned. The display strings are taken from the
	 * com.wm.g11n.resources.IanaNamesMessages resource bundle.
	 * 
	 * @param tag
	 *            String tag for display.
	 * @param locale
	 *            Locale to display tag name in.
	 * @return String display value for tag in a locale.
	 */

	public static String getTagDisplayName(String tag, Locale locale) {

		if (tag == null)
			return "";

		// If not a valid IANA tag, then just return the tag
		if (!isValidTag(tag)) {
			return tag;
		}

		ResourceBundle rb = ResourceBundle.getBundle("com.wm.g11n.resources.IanaNamesMessages", locale);

		// If the lookup fell back to a bundle in a different language, such as the default
		// locale's, the base bundle is used instead. A French request with no French bundle then
		// gets base names, not the default locale's.
		if (!rb.getLocale().getLanguage().equals(locale.getLanguage())) {
			rb = ResourceBundle.getBundle("com.wm.g11n.resources.IanaNamesMessages", new Locale("", ""));
		}

		try {
			// Bundle keys are lowercase tags, which matches the case-insensitive isValidTag check.
			return rb.getString(tag.toLowerCase());
		} catch (MissingResourceException me) {
			return tag;
		}
	}

	/**
	 * Returns the display name for a tag in the default locale. If the tag is
	 * misspelled, the tag is returned.
	 * 
	 * @param tag
	 *            String tag code to be displayed.
	 * @return String tag code in default Locale.
	 */
	public static String getTagDisplayName(String tag) {
		return getTagDisplayName(tag, Locale.getDefault());
	}

	/**
	 * Returns the display name for a variant in a given locale. If the variant
	 * is invalid, the variant itself is returned. If no display name is found
	 * for variant, variant is returned.
	 * 
	 * @param variant
	 *            String variant code to be converted to a display string.
	 * @param locale
	 *            Locale to get variant display string in.
	 * @return String display string for variant in a given Locale.
	 */
	public static String getVariantDisplayName(String variant, Locale locale) {

		if (variant == null)
			return "";

		// If not an IANA variant code, then just return the variant
		if (!isValidVariant(variant)) {
			return variant;
		}

		ResourceBundle rb = ResourceBundle.getBundle("com.wm.g11n.resources.IanaNamesMessages", locale);
		if (!rb.getLocale().getLanguage().equals(locale.getLanguage())) {
			rb = ResourceBundle.getBundle("com.wm.g11n.resources.IanaNamesMessages", new Locale("", ""));
		}

		try {
			return rb.getString(variant.toLowerCase());
		} catch (MissingResourceException me) {
			return variant;
		}
	}

	/**
	 * Checks whether a tag is a known grandfathered or redundant IANA code.
	 * 
	 * @param iana
	 *            String IANA code to be tested.
	 * @return boolean true if tag is a valid IANA code.
	 */
	public static boolean isValidTag(String iana) {
		if (iana == null)
			return false;

		return validCodes.containsKey(iana.toLowerCase());
	}

	/**
	 * Checks whether a variant is a known IANA variant code.
	 * 
	 * @param variant
	 *            String IANA variant code to be tested.
	 * @return boolean true if variant is a valid IANA variant.
	 */
	public static boolean isValidVariant(String variant) {
		if (variant == null)
			return false;

		return iana_variants.contains(variant.toLowerCase());
	}

	/**
	 * Method used to iterate through the list of valid iana codes.
	 * 
	 * @return Iterator over valid iana codes.
	 */
	public static Iterator getValidCodeIterator() {
		return validCodes.keySet().iterator();
	}

	/**
	 * Method used to iterate through the list of valid iana variant codes.
	 * 
	 * @return Iterator over valid iana variants.
	 */
	public static Iterator getIanaVariantIterator() {
		return iana_variants.iterator();
	}

	/**
	 * Method used to iterate through the list of valid iana sublang codes.
	 * 
	 * @return Iterator over valid iana sublangs.
	 */
	public static Iterator getIanaSublangsIterator() {
		return iana_sublangs.iterator();
	}

	/**
	 * Returns true if the grandfather property is true for a particular IANA
	 * language code.
	 * 
	 * @param language
	 *            String to be checked.
	 * @return boolean true if grandfather property flag if true.
	 */

	public static boolean grandfatherTag(String language) {
		if (language == null)
			return false;

		if (language.length() == 0)
			return false;

		if (validCodes.containsKey(language.toLowerCase())) {
			// The key is known to exist here, so the cast never sees null. Redundant codes give
			// false.
			return ((Boolean) validCodes.get(language.toLowerCase())).booleanValue();
		} else {
			return false;
		}
	}

}
