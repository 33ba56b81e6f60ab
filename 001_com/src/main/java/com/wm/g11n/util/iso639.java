package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.Vector;

/**
* iso 639 - language code manipulation.
*/
public class iso639 {

	/**
	* load the code tables from the resource bundle.
	*/
    static String ms_Code3[][];
    static String ms_Code2[][];
    static String ms_Deprecated[][];
    static {
        try {
    	    ResourceBundle resBundle = ResourceBundle.getBundle("com.wm.g11n.util.data.iso639");
            ms_Code3 = (String[][]) resBundle.getObject("codes_3");
    	    ms_Code2 = (String[][]) resBundle.getObject("codes_2");
    	    ms_Deprecated = (String[][]) resBundle.getObject("deprecationData");
        } catch (Exception ex) {
        	DEBUG.println("The resource bundle for iso 639 was not loaded...");
        }
    }

    /**
	* normalize the passed in iso639 code to
	* the "normal" (or simplest) iso639 code
	* in our representation; empty string if
	* the code does not exist.
	*/
	public static String normalizeStrict(String sCode)
	{
		String 	sNormal	=	sCode;

		// check if the code exists at all:
		if (! exists(sCode))
			return "";

		// replace a deprecated code by its successor:
		int j = ArrayUtils.getIndex(ms_Deprecated, sCode);
		if (j != -1)
			sNormal = ms_Deprecated[j][1];

		if (sNormal.length() == 3) {
			j = ArrayUtils.getIndex(ms_Code3, sNormal);
			if (j != -1) {
				String sMapped = ms_Code3[j][1];
				if (sMapped.length() > 0)
					return sMapped;
			}
		}
        // A 2-letter code, or a 3-letter code with no 2-letter form, is returned in its input
        // case.
        return sNormal;
	}
    public static String normalize(String sCode)
    {
        String sNormal = normalizeStrict(sCode);
        if (sNormal.length() == 0)
            return sCode.toLowerCase();
        return sNormal;
    }


	/**
	* Get the "2-alpha code".
	*/
	public static String getCode(String sCode)
	{
		String sNormal	=  normalize(sCode);
		if (ArrayUtils.contains(ms_Code2, sNormal))
			return sNormal;
		return "";
	}


    /**
	* Get an iterator that returns all the available
	* codes, using the 2-alpha code where one exists.
	*/
	public static Iterator getAvailable()
	{
        TreeSet l = new TreeSet();
        for (int i = 0; i < ms_Code3.length; i++)
            if (ms_Code3[i][1].length() > 0)
                l.add(ms_Code3[i][1]);

            else
                l.add(ms_Code3[i][0]);

        return l.iterator();
	}

    /**
    * Get an iterator that returns all the available
    * codes.  The iterator will return 2-character
    * codes first.
    */
	public static Iterator getAvailableShortestFirst()
	{
        Vector l = new Vector();
        Vector l3 = new Vector();
        for (int i = 0; i < ms_Code3.length; i++)
            if (ms_Code3[i][1].length() > 0)
                l.add(ms_Code3[i][1]);
            else
                l3.add(ms_Code3[i][0]);
        // Two-letter codes come first in table order, then the unmapped 3-letter codes; duplicates
        // are not removed.
        l.addAll(l.size(), l3);

        return l.iterator();
	}


	/**
	* get the three letter code; otherwise empty string.
	*/
	public static String getCode3(String sCode1)
	{
		// A null argument throws here.
		String sCode = sCode1.toLowerCase();

		int j = ArrayUtils.getIndex(ms_Deprecated, sCode);
		if (j != -1)
			sCode = ms_Deprecated[j][1];

		if (sCode.length() == 2) {
			j = ArrayUtils.getIndex(ms_Code2, sCode);
			// A 2-letter code with no table row yields "" at once instead of being checked as a
			// 3-letter code.
			if(j == -1)
				return "";
			else
				sCode = ms_Code2[j][1];
		}

		if (ArrayUtils.contains(ms_Code3, sCode))
			return sCode;
		return "";
	}

	/**
	 * Is the code valid?
	 */

	public static boolean exists(String sCode)
	{
		if (sCode == null)
			return false;

		// Check whether this code is a deprecated
		// or withdrawn code even when the length
		// is not 2 or 3.
		if (ArrayUtils.contains(ms_Deprecated, sCode))
			return true;

		switch (sCode.length())
		{
			case 3:
				// "qaa" to "qtz" is the user-defined range and is accepted without a table entry.
				if (sCode.compareToIgnoreCase("qaa") >= 0 && sCode.compareToIgnoreCase("qtz") <= 0 )
					return true;  // required for user defined codes
				return ArrayUtils.contains(ms_Code3, sCode);
			case 2:
				// Accepts "qa" to "qt" for the same reason.
				if (sCode.compareToIgnoreCase("qa") >= 0 && sCode.compareToIgnoreCase("qt") <= 0 )
					return true;  // required for user defined codes
				return ArrayUtils.contains(ms_Code2, sCode);
			default:
				return false; // it wasn't deprecated or withdrawn either, as noted above
		}
	} // exists()
	
	/**
     * Get the default locale's display name for this language.
	 */
	public static String getJavaDisplayName(String sCode)
	{
        return getJavaDisplayName(sCode, Locale.getDefault());
	}
	/**
	 * Get the given locale's display name for this language
	 * from the Java locale data.
	 */
	public static String getJavaDisplayName(String sCode, Locale locale)
	{
        if (sCode == null)
            sCode = "";
        
        if (locale == null)
            locale =  new Locale("", "");

		String sNormalCode = normalize(sCode);
            
		Locale clonedLocale = (Locale) locale.clone();
		String sDisplayName = null;
		boolean fFound = false;
		// The step order is the same as in iso3166.getJavaDisplayName; step 4 and beyond return
		// the normalized code.
		int index = 0;
		// we need index so that we can step back up the generalization hierarchy.
		if (clonedLocale.getVariant().length() == 0) index = 1;
		if (clonedLocale.getCountry().length() == 0) index = 2;
		while (! fFound)  {
			try     {
				if (clonedLocale != null) {
					if (Arrays.asList(Locale.getAvailableLocales()).contains(new Locale(clonedLocale.getLanguage()))) {
    					sDisplayName = new Locale(sNormalCode).getDisplayLanguage(clonedLocale);
    					if (sDisplayName.length () != 0 && !sDisplayName.equals(sNormalCode))
							fFound = true;
					}
				}
			}
			catch (Exception e) {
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

    
	/**
	 * Get the given locale's display name for this language.
	 */
	public static String getDisplayName(String iso639, Locale locale)
	{
        if (iso639 == null  || iso639.equals(""))
            return "";
        
		String displayName = null;
		try {
			String bundleId = "com.wm.g11n.resources.iso639DisplayNames";
			ResourceBundle bundle = wmResourceBundleLoader.getBundle(bundleId, locale);
			Locale localeFound = bundle.getLocale();

			// The display-name bundle is keyed by 3-letter code; an empty key, or one the bundle
			// lacks, throws and falls back.
			displayName = bundle.getString(getCode3(iso639));

			//	allow the main language used by the bundle to return.
			//	this should allow results to come back even in
			//	generalized local situations such as variant.
			if (localeFound.getLanguage().equals(locale.getLanguage()) ||
				(localeFound.getLanguage().equals("") && locale.getLanguage().equals("en")))
			{
				return displayName;
			}
		} catch (Exception ex) {
			// fall back to the Java display name below.
		}

		// see iso3166.getDisplayName() for a longer comment to explain the logic flow.
		String javaDisplayName = getJavaDisplayName(iso639, locale);
		if ((javaDisplayName != null)  && (! javaDisplayName.equalsIgnoreCase(normalize(iso639))))
			return javaDisplayName;
		if ((displayName != null) && (displayName.length() > 0))
			return displayName;
		return javaDisplayName;
	}

	/**
	 * Get the default locale's display name for this language.
	 */
	public static String getDisplayName(String iso639)
	{
		return getDisplayName(iso639, Locale.getDefault());
	}
	/*
		look up sCriteria, then sAlternative, in a code/name table.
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
	* request a display name for a locale.
	*
	* @param newLocale		which locale needs to be named?
	* @param execute_in_this_locale		what language are the names calculated in?
	*/
	public static String requestLocale(Locale newLocale, Locale execute_in_this_locale)
	{
		String sDefinite		=	newLocale.getDisplayName(execute_in_this_locale);
		String sSomewhat		=	newLocale.getDisplayName();
		// The display name computed in the root locale.
		String sAmbiguous		=	newLocale.getDisplayName(new Locale("",""));

		// if the default-locale name is not equal to the requested name:
		if (sDefinite.compareTo(sSomewhat) != 0)
		{
			return sDefinite;
		}
		else if ((sDefinite.compareTo(sSomewhat) == 0)
			&& (! execute_in_this_locale.equals(Locale.getDefault()))) {
			return sAmbiguous;
		}
		return sSomewhat;
	} //requestLocale()

	// END.
} // END class
