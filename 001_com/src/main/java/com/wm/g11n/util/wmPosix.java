package com.wm.g11n.util;

/**
 * POSIX locale names: language[_territory][.codeset][@modifier], for example
 * "de_DE.ISO8859-15@euro". The modifier "euro" stands for the currency EUR, any other modifier
 * for the variant. "C" and "POSIX" name the neutral locale.
 */
public class wmPosix {

	public static iContext toIContext(String posix) {
		iContext ic = new iContext();
		// posix must not be null.
		String s = posix.trim();
		// The parts are cut from the right: '@' first, so a '.' or '_' in the modifier is not
		// taken for a separator. "de_DE.ISO8859-15@euro" gives currency EUR, encoding
		// "ISO8859-15", region "DE" and language "de".
		int i = s.indexOf('@');
		if (i != -1) {
			String modifier = s.substring(i + 1);
			if (modifier.equalsIgnoreCase("euro"))
				ic.setCurrency("EUR");
			else
				ic.setVariant(modifier);
			s = s.substring(0, i);
		}
		i = s.indexOf('.');
		if (i != -1) {
			ic.setEncoding(s.substring(i + 1));
			s = s.substring(0, i);
		}
		i = s.indexOf('_');
		if (i != -1) {
			ic.setRegion(s.substring(i + 1));
			s = s.substring(0, i);
		}
		// The match is exact, so "c" or "posix" is set as a language.
		if (!s.equals("C") && !s.equals("POSIX"))
			ic.setLanguage(s);
		return ic;
	}

	/**
	 * @return the POSIX name; "C" when no language is set.
	 */
	public static String fromIContext(iContext ic) {
		// Without a language, region, encoding and modifier are all dropped.
		if (!ic.isLanguageSet())
			return "C";
		StringBuffer sb = new StringBuffer(ic.getLanguage());
		if (ic.isRegionSet())
			sb.append('_').append(ic.getRegion());
		if (ic.isEncodingSet())
			sb.append('.').append(ic.getEncoding());
		// A variant wins over the euro currency; with both set, only the variant is written.
		if (ic.isVariantSet())
			sb.append('@').append(ic.getVariant());
		else if (ic.isCurrencyEuro())
			sb.append("@euro");
		return sb.toString();
	}
}
