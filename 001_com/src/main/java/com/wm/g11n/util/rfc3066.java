package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.util.data.ianaNames;

import java.util.Iterator;
import java.util.Locale;

public class rfc3066
{

	/**
	 * Convert a language tag to an iContext.
	 */
	public static iContext toIContext(String tag)
	{
		return rfc3066bis.toIContext(tag);
	}

    /**
     *  Currently accepts every tag.
     */
    public static boolean isValid(String tag)
    {
		return true;
	}

	/**
	 * Build a language tag from the language, region and variant of the context.
	 * @param context iContext
	 * @return String
	 */
	public static String fromIContext(iContext context)
	{
		return fromIContext(context, false);
	}

    /**
	 * Build a language tag from the language, region and variant of the context.
	 * A context without a language yields a private use tag of its extensions.
	 * @param context iContext
	 * @param explictEuro a flag which can override the currency euro tag
	 * @return String
	 */
	public static String fromIContext(iContext context, boolean explictEuro)
    {
        StringBuffer oRFC3066 = new StringBuffer();

        /*
         *	1.	resolve abstract contexts
         */
        if (context.isAbstract())
        {
        	// Neutral and user-default contexts yield an empty tag; server-default is resolved to
        	// the JVM default locale.
        	if (context.isNeutral())
        		return "";
            if (context.isServerDefault())
                context = new iContext(Locale.getDefault());
            else if (context.isUserDefault())
				return "";
        }

        if (! context.isLanguageSet())
        {
            if (context.hasExtensions())
            {
				for (Iterator oItr = context.getExtensions(); oItr.hasNext(); )
				{
					String strThisKey = (String) oItr.next();
					String strThisExt = context.getExtension(strThisKey);
					oRFC3066.append("-");
					oRFC3066.append(strThisKey);
					oRFC3066.append(strThisExt);
				}
				// Example: one extension key "a" with value "b" gives "x-ab", with no separator
				// between key and value.
				return "x" + oRFC3066.toString();
            }
            else
            {
                return "";
            }
        }
        else
        {
            oRFC3066.append(normalizePrimaryTag(context.getLanguage()));
        }
		DEBUG.println("rfc3066: fromIContext: lang=" + oRFC3066.toString(), 10);

		if (oRFC3066 == null)
        	return "";

		
        /*
         *	2.	check region
         */
        if (context.isRegionSet() && iso3166.exists(context.getRegion()))
        {
            oRFC3066.append('-');
            oRFC3066.append(iso3166.normalize(context.getRegion()));
        }
		
        /*
         *	3.	check variant
         */
        if (context.isVariantSet())
        {
        	String sVariant = normalizeSubtag(context.getVariant());
        	// A variant that is not 1 to 8 ASCII letters or digits is dropped silently.
        	if (sVariant != null)
        	{
                oRFC3066.append('-');
                oRFC3066.append(sVariant);
        	}
        }
        else
        {
            if (context.isCurrencyEuro() && (!explictEuro))
            {
                // no euro marker is added to the tag.
            }
        }

        return oRFC3066.toString();
    }

	/**
	 * Normalize the primary language subtag.
	 * Returns the iso639 code if it exists, the registered IANA name if there is one,
	 * otherwise an "x-" private use tag; an empty string if the tag is not well formed.
	 */
	public static String normalizePrimaryTag(String nullableLanguageTag)
	{
		if (nullableLanguageTag == null)
			return "";

		String sIana = iso639.normalize(nullableLanguageTag);
		// Any "i-" or "x-" prefix is stripped first, so a registered IANA name is re-prefixed in a
		// single form.
		if (sIana.startsWith("i-") || sIana.startsWith("x-"))
			sIana = sIana.substring(2);

		if (iso639.exists(sIana))
			return sIana;

		if (ArrayUtils.contains(ms_IanaNames, "i-"+sIana))
			return "i-"+sIana;
		if (ArrayUtils.contains(ms_IanaNames, sIana))
			return sIana;

		// NB: internal_validate knows how to handle x-

		if (! internal_validate(sIana))
			return "";

		// Example: "klingon" fails the iso639 and IANA lookups, passes validation, and becomes
		// "x-klingon".
		return "x-" + sIana;
	}

	/*
		*		parse rules:
		*
		*		all strings are at least two characters.
		*		all strings are lowercase.
		*		the tag, after an optional "i-" or "x-" prefix, is up to 8 characters long.
		*/
    private static boolean internal_validate(String sTag)
    {
    	if (sTag == null)
    		return false;
    	if (sTag.length() < 2)
    		return false;

    	if (sTag.startsWith("i-") || sTag.startsWith("x-"))
    		sTag = sTag.substring(2);

		// check length

		if (sTag.length() > 8)
			return false;

    	// check lower case.
    	for (int i = 0; i < sTag.length(); i++)
    		if ((sTag.charAt(i) < 'a') || (sTag.charAt(i) > 'z'))
    		{
				DEBUG.println("rfc3066: internal_validate: false " + sTag.charAt(i), 10);
				return false;
    		}
    	return true;
    }

    public static String normalizeSubtag(String sSubtag)
    {
    	if (sSubtag == null)
    		return null;

    	if ((sSubtag.length() < 1) || (sSubtag.length() > 8))
			return null;

    	for (int i = 0; i < sSubtag.length(); i++)
    	{
    		char ch = sSubtag.charAt(i);
    		// isLetterOrDigit accepts non-ASCII characters, so the range test below is what limits
    		// the subtag to ASCII.
    		if (! Character.isLetterOrDigit(ch))
    			return null;

			else if (ch > 'z' || ch < '0') // restrict to ASCII letters and digits.
    				return null;
    	} // for i...
    	return sSubtag;
    } // normalizeSubtag()

    /**
     * This is a static initializer; ArrayUtils.prepare runs when the class loads.
     */
    protected static String[] ms_IanaNames = ArrayUtils.prepare(ianaNames.getValidCodes());
    public static boolean isIanaSpecial(String sSpecialName)
    {
    	if (sSpecialName == null)
    		return false;
    	if (sSpecialName.equals(""))
    		return false;

    	return ArrayUtils.contains(ms_IanaNames, sSpecialName);
    }

}  // end class
