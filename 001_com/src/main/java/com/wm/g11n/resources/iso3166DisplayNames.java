package com.wm.g11n.resources;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ListResourceBundle;

/**
 * ISO 3166 country names, keyed by 2-letter code, in English from the JDK.
 */
public class iso3166DisplayNames extends ListResourceBundle {

	protected Object[][] getContents() {
		ArrayList contents = new ArrayList();
		String[] countries = Locale.getISOCountries();
		for (int i = 0; i < countries.length; i++)
			contents.add(new Object[] {countries[i], new Locale("", countries[i]).getDisplayCountry(Locale.ENGLISH)});
		return (Object[][]) contents.toArray(new Object[0][]);
	}
}
