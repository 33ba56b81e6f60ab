package com.wm.g11n.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class provides access to ISO 15924 script codes (the tables are in
 * com.wm.g11n.util.data.iso15924, the names in com.wm.g11n.resources.iso15924DisplayNames).
 */
public class iso15924 {

	/**
	 * Get all valid ISO 15924 codes, in their normal form, sorted.
	 */
	public static String[] getAvailable() {
		return (String[]) com.wm.g11n.util.data.iso15924.getCodesAsSet().toArray(new String[0]);
	}

	/**
	 * Normalize a code to its normal case: the first letter upper case, the others lower case
	 * ("latn" gives "Latn"). A code that is not four characters long is returned unchanged.
	 */
	public static String normalize(String sCode) {
		// Length counts chars; null and other lengths come back as given.
		if (sCode == null || sCode.length() != 4)
			return sCode;
		// Locale.ENGLISH keeps the case mapping independent of the default locale; "LATN" and
		// "lATn" both give "Latn".
		return sCode.substring(0, 1).toUpperCase(Locale.ENGLISH) + sCode.substring(1).toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Is the code a registered ISO 15924 code or in the private use range Qaaa..Qabx? Case is
	 * ignored.
	 */
	public static boolean isValid(String sCode) {
		if (sCode == null || sCode.length() != 4)
			return false;
		String sNormal = normalize(sCode);
		// The test runs on the normalized code, so case is ignored; both bounds are inclusive
		// under String order.
		if (sNormal.compareTo("Qaaa") >= 0 && sNormal.compareTo("Qabx") <= 0)
			return true;
		return com.wm.g11n.util.data.iso15924.getCodesAsSet().contains(sNormal);
	}

	/**
	 * Get the given locale's display name for this script; the code itself if there is none.
	 */
	public static String getScriptDisplayName(String sCode, Locale locale) {
		// Null or empty gives "" without loading the bundle.
		if (sCode == null || sCode.length() == 0)
			return "";
		try {
			ResourceBundle bundle = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.iso15924DisplayNames", locale);
			// The lower-case key is tried first, then the normal form. A missing bundle or key
			// ends in the catch, which returns the code as given.
			String sKey = sCode.toLowerCase(Locale.ENGLISH);
			if (!bundle.containsKey(sKey))
				sKey = normalize(sCode);
			return bundle.getString(sKey);
		} catch (Exception ex) {
			return sCode;
		}
	}
}
