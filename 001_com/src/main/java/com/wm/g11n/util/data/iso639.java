package com.wm.g11n.util.data;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ListResourceBundle;
import java.util.TreeSet;

/**
 * ISO 639 language codes, taken from the JDK's lists: codes_3 maps each 3-letter code to its
 * 2-letter code ("" if it has none), codes_2 each 2-letter code to its 3-letter code, and
 * deprecationData each withdrawn code to its successor. Codes are lower case.
 */
public class iso639 extends ListResourceBundle {

	protected Object[][] getContents() {
		// Each pair maps a withdrawn code to the code now used.
		String[][] deprecated = { {"iw", "he"}, {"ji", "yi"}, {"in", "id"}, {"jw", "jv"}, {"mo", "ro"} };
		ArrayList codes2 = new ArrayList();
		ArrayList codes3 = new ArrayList();
		TreeSet done3 = new TreeSet();
		String[] langs = Locale.getISOLanguages();
		for (int i = 0; i < langs.length; i++) {
			// For example, "de" gives "deu".
			String code3 = new Locale(langs[i]).getISO3Language();
			codes2.add(new String[] {langs[i], code3});
			// Only the first two-letter code seen for a three-letter code goes into codes_3, so
			// that table has one row per code.
			if (done3.add(code3))
				codes3.add(new String[] {code3, langs[i]});
		}
		Locale[] available = Locale.getAvailableLocales();
		for (int i = 0; i < available.length; i++) {
			String lang = available[i].getLanguage();
			// Installed locales may use three-letter languages that have no two-letter code; they
			// map to "", the same value ArrayUtils.getString gives for a missing row.
			if (lang.length() == 3 && done3.add(lang))
				codes3.add(new String[] {lang, ""});
		}
		return new Object[][] {
			{"codes_2", codes2.toArray(new String[0][])},
			{"codes_3", codes3.toArray(new String[0][])},
			{"deprecationData", deprecated},
		};
	}
}
