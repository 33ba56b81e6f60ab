package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class provides access to ISO 4217 currency codes.
 */

public class iso4217 {

    /**
     * Both tables stay null if the bundle fails to load, and every lookup that uses them will then
     * throw.
     */
    static String ms_validCodes[];
    static String ms_countryCurrencies[][];

    static
    {
        String sBundle = "com.wm.g11n.util.data.iso4217";
        try {
            ResourceBundle resBundle = 
                ResourceBundle.getBundle(sBundle);
            ms_validCodes = 
                (String[]) resBundle.getObject("validCodes");
            ms_countryCurrencies = 
                (String[][]) resBundle.getObject("countryCurrencies");
        } catch (Exception ex) {
			// This logs the failure and leaves the class loaded; it does not rethrow.
			DEBUG.println("[GLN.001.0001C] Cannot load static data: ''" + sBundle + "''", 10);
        }
    } // static

    /**
	 * Get the currency code corresponding to the country code.
	 * Returns an empty string if the country code is unknown.
	 */
	public static String getCountryCurrency(String sCountry)
    {
        if (sCountry == null)
            return "";
			
        // The country must pass iso3166.exists first, so private-use codes such as "zz" are
        // accepted and then looked up in the table.
        if (iso3166.exists(sCountry))
            return ArrayUtils.getString(ms_countryCurrencies, sCountry);
        return "";
    }

    /**
	 * Check whether the code is in the list of valid codes.
     * @param code	A three letter code.
     * @return	If the code value "exists".
     */
    public static boolean exists(String code)
    {
    	if (code == null)
    		return false;
    	else
    		return (ArrayUtils.contains(ms_validCodes, code));
    }

    /**
	 * Normalize a code.
	 * <P>
	 * This function formats the code value to normal case if it exists.
	 * Otherwise it returns null.
     * @param sCode	A three letter code.
     * @returns the normal code or null
	 */
	public static String normalize(String sCode)
	{
		if (sCode == null)
			return null;
		
		// The code is upper-cased before it is looked up in the stored list; an
		// unknown code yields null, not "".
		return (exists(sCode.toUpperCase())) ? sCode.toUpperCase() : null;
	}

    /**
     * @param code	A valid ISO 4217 code.
     * @return true if EUR; false otherwise.
     */
    public static boolean isCurrencyEuro(String code)
    {
        if (code == null)
            return false;
        else
        	return (code.equalsIgnoreCase("EUR"));
    }

    /**
	 * Get all valid ISO 4217 codes.
     * @return a reference to the full list of valid ISO 4217 codes.
	 */
	public static String[] getAvailable()
	{
		// This returns the static array itself, so a caller's changes alter the shared list.
		return ms_validCodes;
	}

    /**
	 * Get the display name for a 3-letter ISO 4217 currency code in the current default locale.
     * Use the com.wm.g11n.resources.iso4217DisplayNames equivalent resource bundle.
     * If a code has no display name return the argument back.
     * This method assumes you are passing in an iso4217 3-letter code: the code is not checked
     * for legality, only for non-null-ness.
     *
     * @param   currencyCode    the currency code.
     * @return the display name or the argument code if it can't be found.
	 */
    public static String getDisplayName(String currencyCode)
    {
        return getDisplayName(currencyCode, Locale.getDefault());
    }

    /**
	 * Get the display name for a 3-letter ISO 4217 currency code
     * Use the com.wm.g11n.resources.iso4217DisplayNames equivalent resource bundle.
     * If a code has no display name return the argument back.
     * This method assumes you are passing in an iso4217 3-letter code: the code is not checked
     * for legality, only for non-null-ness.
     *
     * @param   currencyCode the currency code.
     * @return the display name or the argument code if it can't be found.
	 */
    public static String getDisplayName(String currencyCode, Locale locale)
    {
        if (currencyCode == null)
            return null;

        try {
            String sBundle = "com.wm.g11n.resources.iso4217DisplayNames";
            ResourceBundle resBundle = wmResourceBundleLoader.getBundle(sBundle, locale);
            // Keys are upper-case codes; a missing key or missing bundle throws, and the code is
            // then returned unchanged.
            return resBundle.getString(currencyCode.toUpperCase());
        } catch (Exception ex) {
            return currencyCode;
        }
    }

    // 	End of class
}
