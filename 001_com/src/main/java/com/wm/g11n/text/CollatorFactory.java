package com.wm.g11n.text;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Makes collators by type. The types and their classes are listed in
 * com.wm.g11n.resources.CollatorFactoryData; an ID is the type followed by ";"-separated
 * parts, of which those of the form name=value are properties (see wmCollator).
 */
public class CollatorFactory {

	private static final String DATA = "com.wm.g11n.resources.CollatorFactoryData";

	/**
	 * @return the collator types, sorted.
	 */
	public static Enumeration getAvailableIDs() {
		// keySet includes the keys of parent bundles.
		return Collections.enumeration(new TreeSet(ResourceBundle.getBundle(DATA).keySet()));
	}

	/**
	 * @return the type an ID starts with, lower case; "" if it names no known type.
	 */
	public static String getCollatorType(String id) {
		if (id == null)
			return "";
		StringTokenizer st = new StringTokenizer(id, wmCollator.SEPARATOR);
		if (!st.hasMoreTokens())
			return "";
		// Lower cased in English so the default locale can't change the letters. Only the first
		// part is the type.
		String type = st.nextToken().trim().toLowerCase(Locale.ENGLISH);
		return ResourceBundle.getBundle(DATA).containsKey(type) ? type : "";
	}

	/**
	 * @return the name=value parts of an ID.
	 */
	public static Properties getCollatorPropsFromString(String id) {
		Properties props = new Properties();
		if (id == null)
			return props;
		StringTokenizer st = new StringTokenizer(id, wmCollator.SEPARATOR);
		while (st.hasMoreTokens()) {
			String tk = st.nextToken();
			int eq = tk.indexOf('=');
			// eq > 0 drops parts with no name or no '='. A value keeps any later '=', and a
			// repeated name keeps its last value.
			if (eq > 0)
				props.setProperty(tk.substring(0, eq).trim(), tk.substring(eq + 1).trim());
		}
		return props;
	}

	/**
	 * Makes a collator of the type through its class's getInstanceImpl.
	 *
	 * @param type a collator type, for example "uca".
	 * @param id the full ID; null for the type's defaults.
	 * @param locale a language tag such as "en-US"; null for the default context's locale.
	 * @return the collator, or null if the type is unknown or can't be made.
	 */
	public static wmCollator getInstance(String type, String id, String locale) {
		try {
			Class c = Class.forName(ResourceBundle.getBundle(DATA).getString(type.toLowerCase(Locale.ENGLISH)));
			// A null or empty ID is treated as the bare type.
			String idString = (id == null || id.length() == 0) ? type : id;
			// Without a locale the one-argument getInstanceImpl is called. Both forms are static,
			// so invoke gets null as the target.
			if (locale == null)
				return (wmCollator) c.getMethod("getInstanceImpl", new Class[] {String.class}).invoke(null, new Object[] {idString});
			return (wmCollator) c.getMethod("getInstanceImpl", new Class[] {String.class, String.class}).invoke(null, new Object[] {idString, locale});
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the display name of a collator type (or ID) in the given locale.
	 */
	public static String getDisplayName(String id, Locale locale) {
		wmCollator c = getInstance(getCollatorType(id), null, null);
		// If no collator can be made, the ID serves as its own name.
		return c == null ? id : c.getDisplayName(locale);
	}
}
