package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;

/**
* iso 3166 - country code manipulation.
*/
public class iso3166 {

	/**
	* load the code tables from the resource bundle.
	*/
    static String ms_Code3[][];
    static String ms_Code2[][];
    static {
        try {
    	    // The empty locale asks for the base bundle, so the code tables do not depend on the
    	    // default locale.
    	    Locale locale = new Locale("", "");
    	    ResourceBundle resBundle = ResourceBundle.getBundle("com.wm.g11n.util.data.iso3166", locale);
            ms_Code3 = (String[][]) resBundle.getObject("codes_3");
    	    ms_Code2 = (String[][]) resBundle.getObject("codes_2");
        } catch (Exception ex) {
        	// After this failure both tables stay null, and every later lookup that touches them
        	// will throw.
        	DEBUG.println("[GLX.001.0001] Resource Not Found. The resource bundle for iso 3166 was not loaded.");
        }
    }

    /**
	* Normalize an ISO Code.
	*
	* A 3-letter code with a 2-letter mapping is returned as
	* that mapping; any other code is returned upper-cased.
	**/
	public static String normalize(String sCode)
	{
		if (sCode == null)
			return "";

		String 	sNormal	=	sCode;

		// Only a three-letter code with a non-empty 2-letter mapping is shortened; an unmapped
		// 3-letter code comes back upper-cased as given.
		if (sNormal.length() == 3) {
			// The lookup uses the upper-cased code, matching the case the table stores.
			int j = ArrayUtils.getIndex(ms_Code3, sNormal.toUpperCase());
			if (j != -1) {
				String sMapped = ms_Code3[j][1];
				if (sMapped.length() > 0)
					return sMapped;
			}
		}
		return sNormal.toUpperCase();
	}

	public static String normalizeStrict(String sCode)
	{
		// Validity is checked on the raw input; an unknown code gives "" instead of the
		// upper-cased echo that normalize would return.
		if (! exists(sCode))
			return "";
        return normalize(sCode);
	}

	/**
	* Get the normalized 2-letter code;
	* return empty string if there is none.
	*/
	public static String getCode(String sCode)
	{
		// A null input becomes "", which is neither in the table nor private use, so "" is
		// returned.
		String sNormal	=  normalize(sCode);

		// if the country code is valid as is,
		// return it:
		if(ArrayUtils.contains(ms_Code2, sNormal))
			return sNormal;

		// otherwise, if the country code is private,
		// return it:
		if(isPrivateUse(sNormal))
			return sNormal;

		// otherwise, return an empty string.
		return "";
	}

	/**
	* Obtain boolean whether the 2-letter or 3-letter
	* code lies in one of the private use ranges.
	**/
	public static boolean isPrivateUse(String sCode2)
	{
		if (sCode2 == null)
			return false;

		String sLC = sCode2.toLowerCase();
		if (sLC.length() == 2)
		{
			if (sLC.equals("aa"))
				return true;
			if (sLC.equals("zz"))
				return true;
			// Matches "qm" to "qz": the comparison is strictly greater than "ql", so "qa" to "ql"
			// are not private use.
			if(sLC.startsWith("q") && (sLC.compareTo("ql") > 0))
				return true;
		}
		else if (sLC.length() == 3)
		{
			// Each range check is lexicographic on three lower-case letters, so "aaa" to "aaz"
			// covers exactly the 26 codes with prefix "aa".
			if (sLC.compareTo("aaa") >= 0 && sLC.compareTo("aaz") <= 0)
				return true;
			if (sLC.compareTo("qma") >= 0 && sLC.compareTo("qzz") <= 0)
				return true;
			if (sLC.compareTo("xaa") >= 0 && sLC.compareTo("xzz") <= 0)
				return true;
			if (sLC.compareTo("zza") >= 0 && sLC.compareTo("zzz") <= 0)
				return true;
		}
		return false;
	}

	/**
	* Handle mapping to 3-letter code.
	*/
	public static String getCode3(String sCode)
	{
		String sNormal	=  normalize(sCode);

		// A 2-letter input is mapped through the second column of the 2-letter table; an unmapped
		// or unknown pair falls through and is then tested as a 3-letter code.
		if (sNormal.length() == 2)
        {
			int j = ArrayUtils.getIndex(ms_Code2, sNormal);
			if (j != -1)
            {
                String sMapped = ms_Code2[j][1];
                if (sMapped.length() > 0)
                    return sMapped;
            }
		}

		if(ArrayUtils.contains(ms_Code3, sNormal))
			return sNormal;

		// otherwise, return an empty string.
		return "";
	}

	/**
	 * Is the code valid?
	 */

	public static boolean exists(String sCode)
	{
		if (sCode == null)
			return false;
		
		String s = sCode.toLowerCase();
		switch (s.length())
		{
			case 2:
				// Two-letter codes "aa", "zz", any "x?" and "qm" to "qz" count as valid without a
				// table lookup; the list matches isPrivateUse except for the "x" prefix, which is
				// accepted here only.
				if (s.equals("aa"))
					return true;
				if (s.startsWith("x"))
					return true;
				if (s.equals("zz"))
					return true;
				// "ql" is excluded because compareTo("ql") > 0 admits only "qm" through "qz"; a
				// three-character input never reaches this branch.
				if(s.startsWith("q") && (s.compareTo("ql") > 0))
					return true;
				// The lookup key is upper-cased to match the codes the tables hold.
				return ArrayUtils.contains(ms_Code2, s.toUpperCase());
			case 3:
				if (s.compareTo("aaa") >= 0 && s.compareTo("aaz") <= 0 )
					return true;
				if (s.compareTo("qma") >= 0 && s.compareTo("qzz") <= 0 )
					return true;
				if (s.compareTo("xaa") >= 0 && s.compareTo("xzz") <= 0 )
					return true;
				if (s.compareTo("zza") >= 0 && s.compareTo("zzz") <= 0 )
					return true;
				return ArrayUtils.contains(ms_Code3, s.toUpperCase());
			default:
				return false;
		}
	}

	/**
	 * Get the default locale's display name for this country
	 * from the Java locale data.
	 */
	public static String getJavaDisplayName(String sCode)
	{
        return getJavaDisplayName(sCode, Locale.getDefault());
	}
	/**
	 * Get the given locale's display name for this country
	 * from the Java locale data.
	 */
	public static String getJavaDisplayName(String sCode, Locale locale)
	
	{
        if (sCode == null  || sCode.equals(""))
            return "";

        if (locale == null)
            locale = Locale.getDefault();

        String sNormalCode = normalize(sCode); // maps a 3-letter code to its 2-letter form
        if (sNormalCode == null)
            return "";
            
        if (sNormalCode.equals(""))
            return "";

        try    {
            Locale clonedLocale = (Locale) locale.clone();
            String sDisplayName = null;
            boolean fFound = false;
            // The start step depends on which parts the locale has: 0 drops the variant, 1 drops
            // the country, 2 tries the fallback locale, 3 tries the root, and 4 gives up returning
            // the code. Example: "de_CH" with no variant starts at 1, so only "de" is tried next.
            int index = 0;
            // we need index so that we can step back up the generalization hierarchy.
            if (clonedLocale.getVariant().length() == 0) index = 1;
            if (clonedLocale.getCountry().length() == 0) index = 2;
            while (! fFound)    {
                try     {
                    if (clonedLocale != null) {
                        // Locales without data of their own are skipped, so a
                        // lookup never returns a name in the wrong language.
                        if (Arrays.asList(Locale.getAvailableLocales()).contains(new Locale(clonedLocale.getLanguage()))) {
                            sDisplayName = new Locale("", sNormalCode).getDisplayCountry(clonedLocale);
                            if (sDisplayName.equals(sNormalCode))
                                sDisplayName = "";
                            // A found empty string counts as not found and moves one step down the
                            // chain.
                            if (sDisplayName.length () != 0)
                                fFound = true;
                        }
                    }
                }
                catch (Exception e) {
                    // Lookup errors are swallowed so the search goes on to the next, more general
                    // locale.
                    fFound = false;
                }
                if (! fFound)    {
                    switch (index)    {
                        case 0: // country and variant
                            clonedLocale = new Locale(clonedLocale.getLanguage(), clonedLocale.getCountry(), "");
                            break;
                        case 1: // country only
                            clonedLocale = new Locale(clonedLocale.getLanguage(), "", clonedLocale.getVariant());
                            break;
                        case 2: // neither; fallback locale
                            clonedLocale = wmResourceBundleLoader.getFallbackLocale();
                            break;
                        case 3: // root locale
                            clonedLocale = new Locale("","","");
                            break;
                        default:
                            return sNormalCode;
                    }
                    index++;
                }
            }
            return sDisplayName;

        }
        catch (Exception ex)
        {
            return "";
        }
	}

	
	/**
	 * Get the display name for this country.
	 */
	public static String getDisplayName(String sCode, Locale locale)
	{
        if (sCode == null  || sCode.equals(""))
            return "";
        String sDisplayName = null;
                
		String sNormal = normalize(sCode);

        try {
            String sBundle = "com.wm.g11n.resources.iso3166DisplayNames";
            ResourceBundle resBundle = wmResourceBundleLoader.getBundle(sBundle, locale);
            
            sDisplayName = resBundle.getString(sNormal);

            // use the bundle's name when the bundle matches the requested language.
            if (resBundle.getLocale().getLanguage().equals(locale.getLanguage()))
                return sDisplayName;
        } catch (Exception ex) {
            ; // fall back to the Java display name below.
        }

        // attempt to get a java display name for this locale and compare to the wm display name.
        String sJavaDisplayName = getJavaDisplayName(sNormal, locale);

        //
		// the java name wins if it is not just the untranslated code.
        //
        
        if ((sJavaDisplayName != null) && (! sJavaDisplayName.equalsIgnoreCase(sNormal)))
            return sJavaDisplayName;

        // fall through to our display name if it exists.
        
        if ((sDisplayName != null) && (sDisplayName.length() > 0))
    		return sDisplayName;
        return sJavaDisplayName;

	} // getDisplayName()

	
	/**
	 * Looks up the criteria code, then the alternative if it differs, then the "EN" row if only
	 * the alternative was "EN"; the result is "" when nothing matches.
	 */
	private static String findStringMatch(String zuperClone[][], String sCriteria, String sAlternative) {
		for  (int cloneOne=0; cloneOne < zuperClone.length; cloneOne++)
			if (sCriteria.equals(zuperClone[cloneOne][0]))
				return zuperClone[cloneOne][1];

    	if (! sAlternative.equals(sCriteria))
    	{
    		for  (int cloneOne=0; cloneOne < zuperClone.length; cloneOne++)
    			if (sAlternative.equals(zuperClone[cloneOne][0]))
    				return zuperClone[cloneOne][1];
    	}
    	if (!"EN".equals(sCriteria) && "EN".equals(sAlternative))
    	{
    		for  (int cloneOne=0; cloneOne < zuperClone.length; cloneOne++)
    			if ("EN".equals(zuperClone[cloneOne][0]))
    				return zuperClone[cloneOne][1];
    	}
    	return "";
    }
	
	/**
	 *  Return a string iterator over all available codes.
	 */
	public static Iterator getAvailable()
	{
        // TreeSet sorts the 2-letter codes and drops duplicates.
        TreeSet ts = new TreeSet();
        for (int i = 0; i < ms_Code2.length; i++)
            ts.add(ms_Code2[i][0]);
        return ts.iterator();
	}

// end class
}
