package com.wm.g11n.util.data;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ListResourceBundle;

/**
 * ISO 3166 country codes, taken from the JDK's list: codes_2 maps each 2-letter code to its
 * 3-letter code, codes_3 each 3-letter code to its 2-letter code. Every row is there in upper
 * and in lower case, as the lookups match exactly and are asked in both.
 */
public class iso3166 extends ListResourceBundle {

	protected Object[][] getContents() {
		ArrayList codes2 = new ArrayList();
		ArrayList codes3 = new ArrayList();
		String[] countries = Locale.getISOCountries();
		for (int i = 0; i < countries.length; i++) {
			// For example, "DE" gives "DEU".
			String code3 = new Locale("", countries[i]).getISO3Country();
			codes2.add(new String[] {countries[i], code3});
			// Locale.ENGLISH keeps the case mapping independent of the default locale; under a
			// Turkish locale "IN" would not become "in".
			codes2.add(new String[] {countries[i].toLowerCase(Locale.ENGLISH), code3});
			// In codes_3 the two-letter value stays upper case in both rows.
			codes3.add(new String[] {code3, countries[i]});
			codes3.add(new String[] {code3.toLowerCase(Locale.ENGLISH), countries[i]});
		}
		return new Object[][] {
			{"codes_2", codes2.toArray(new String[0][])},
			{"codes_3", codes3.toArray(new String[0][])},
		};
	}
}
