package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Converts between java.util.Locale and iContext, using tables loaded once from the javaLocales
 * resource bundle.
 */
public class JavaLocale
{
	static String[] ms_SupportedLocales; 

	static Object[][] ms_SpecialMappingsJavaTo3066;
	
	static Object[][] ms_SpecialMappings3066toJava;
	
	static Hashtable  supportedTree;
	
	/**
	 * If loading fails the error is only printed, so every table stays null and later lookups
	 * throw NullPointerException.
	 */
	static
	{
		try
		{
			ResourceBundle resources = wmResourceBundleLoader.getBundle(
				"com.wm.g11n.util.data.javaLocales");
	
			ms_SupportedLocales 	= (String[])   resources.getObject( "supportedLocales" );
			ms_SpecialMappingsJavaTo3066 	= (Object[][])		 resources.getObject( "specialMappingsJavaTo3066" );
			ms_SpecialMappings3066toJava 	= (Object[][])		 resources.getObject( "specialMappings3066toJava" );
			
			// Nested Hashtables keyed language, then region, then variant, with a Locale at the
			// leaf; absent parts are keyed by "".
			supportedTree 			= (Hashtable)	 resources.getObject("localeTable");
		}
		catch (Exception e)
		{
			DEBUG.println("[GLN.001.0001C] Static resources cannot be loaded. 'com.wm.g11n.util.data.javaLocales'");			
			e.printStackTrace();
		}
	}

	/**
	 * Maps null to "" so the strings can serve as Hashtable keys, which reject null.
	 */
	static final String noNull( String s )
	{
		return s == null ? "" : s;
	}
	
	/**
	 * Reverse of noNull: null or "" becomes null, so an empty part is left unset on the iContext.
	 */
	static final String nullable( String s )
	{
		return s == null || s.length() == 0 ? null : s;
	}
	
	/**
	 * Use recursion to search the namespace, which is in fact
	 * Hashtables nested three levels deep (language, region, variant)
     */
	private static Locale lookup( String language, String region, String variant, boolean exact )
	{
		// Null arguments become "" so they match the tables' empty keys.
		String lang = noNull( language );
		String reg = noNull( region );
		String var = noNull( variant );
		
		Hashtable langTab = (Hashtable)supportedTree.get( lang );
		
		// In exact mode a missing entry drops the most specific part and retries, e.g. fr/FR/X
		// falls back to fr/FR/"", then fr/""/"", then ""/""/"".
		if ( exact && langTab == null )
		{
			// recurse with no language
			return lookup( "", reg, var, exact );
		}
		
		// test for no subtable found
		if ( langTab == null )
		{
			// Loose mode gives up when the language is absent, but builds a Locale when only the
			// variant is absent.
			return null;
		}
		
		// region
		Hashtable regionTab = (Hashtable) langTab.get( reg );
		
		// if no region found in strict match try parent language
		if ( exact && regionTab == null )
		{
			// Exact mode only ever clears parts, so recursion stops once the "" entries are
			// reached; if those are missing too, it never ends.
			return lookup( lang, "", var, exact );
		}
		
		if ( regionTab == null )
		{
			return null;
		}
		
		// variant
		Locale locale = (Locale) regionTab.get( var );
		
		// if not variant found in strict match try parent region
		if ( exact && locale == null )
		{
			return lookup( lang, reg, "", exact );
		}
		
		// Language and region were found but not the variant, so the Locale is built from the raw
		// parts.
		if ( locale == null )
		{
			// not in the table, build the locale directly
			return new Locale( lang, reg, var );
		}
		
		return locale;
	}
	
	
	/**
	 * @return a java.util.Locale from an iContext.
	 * If strict == true then you may get a fallback of '', '' if the exact match is not found,
	 * or you may get the exact match which may have a 'euro' variant tag, or some other.
	 */
	public static Locale fromIContext( iContext ctx, boolean strict )
	{
		String language = "";
		
		if ( ctx == null )
		{
			return null;
		}
	
		// $default and $user are only returned when not strict
		if ( ctx.isServerDefault() && !strict )
		{
			return new Locale( "$default" ); 
		}	

		if ( ctx.isUserDefault() && !strict )
		{
			return new Locale( "$user" );	
		}
		
	
		// language
		if ( ctx.isLanguageSet() )
		{
			language = ctx.getLanguage();
		}
		
		// region
		String region = "";
		// A region that passes UNM49.valid stays "" unless it is 891, which becomes YU; other
		// numeric codes are dropped.
		if ( ctx.isRegionSet() )
		{
			// init region but test for UNM49 numeric codes
			if ( UNM49.valid( ctx.getRegion() ) )
			{
				DEBUG.println( "JavaLocale: fromIContext: mapping 891 to YU (hack)" );
				if ( ctx.getRegion().equals("891") )
				{
					// map 891 to YU
					region = "YU";
				}
			}
			else
			{
				region = ctx.getRegion();
			}
		}
		
		// variant - a euro currency without variants maps to the EURO variant
		
		String variant = "";
		// Explicit variants win; EURO is added only when there is no variant and the currency is
		// euro.
		if ( ctx.hasVariants() )
		{
			variant = noNull(ctx.getVariant());
		}
		else
		{
			if ( ctx.isCurrencyEuro() )
			{
				variant = "EURO";
			}
		}

		
		// do the lookup
		Locale locale = lookup( language, region, variant, strict );
		
		// if strict and not found, return empty locale
		if ( locale == null && strict )
		{
			return new Locale( "", "" );
		}
		
		// if not strict and not found, return locale with correct variant
		if ( locale == null )
		{
			return new Locale( language, region, variant );
		}
		
		return locale;
	}

	
	/**
	 * Translates a JAVA Locale from Sun/JRE to a iContext
	 */
	public static iContext toIContext(Locale locale)
	{
		if ( locale == null )
			return iContext.getNeutral();

	
		iContext iReturnedValue = new iContext();
		String language = locale.getLanguage();
		String country = locale.getCountry();
		String variant = locale.getVariant();
		String strLanguage;
		String strLocation;
		String strVariant;
    
		String strMapping;
		
		// special mapping table lookup
		strMapping = getMapping( ms_SpecialMappingsJavaTo3066, locale );
		
		if ( strMapping != null )
		{
	
			strLanguage="";
			strLocation="";
			strVariant="";
			
			// full match
			if ( strMapping.startsWith("f-") )
			{
				language = "";
				country = "";
				variant = "";
			}
			
			// language and region match
			if ( strMapping.startsWith("r-") )
			{
				language = "";
				country = "";
			}
			
			// language match
			if ( strMapping.startsWith("l-") )
			{
				language = "";
			}
					
			// Mapping text after the prefix is split on "_"; the third token onward is rejoined as
			// the variant, e.g. "f-sr_RS_a_b" gives sr, RS, variant a_b.
			StringTokenizer s = new StringTokenizer( strMapping.substring(2), "_" );
			int i = 0;
		
			while (s.hasMoreTokens())
			{
				switch (i++)
				{
					case 0:
						strLanguage = s.nextToken();
						break;
					case 1:
						strLocation = s.nextToken();
						break;
					case 2:
						strVariant = s.nextToken();
						break;
					default:
						strVariant += "_" + s.nextToken();
						break;
				}
			}
			
			// Empty mapping tokens keep the part already present, so a partial mapping only
			// overrides what it names.
			if ( strLanguage != null && !strLanguage.equals("") )
			{
				language = strLanguage;
			}
			
			if ( strLocation != null && !strLocation.equals("") )
			{
				country = strLocation;
			}
			
			if ( strVariant != null && !strVariant.equals("") )
			{
				variant = strVariant;
			}
		}

		iReturnedValue.setLanguage(nullable(language));	
		iReturnedValue.setRegion(nullable(country));
		
		if (variant != null && variant.length() > 0)
		{
			if ( variant.equalsIgnoreCase("EURO"))
			{
				iReturnedValue.setCurrency( "EUR" );
			}
			else
			{
				iReturnedValue.addVariant(variant);
			}
		}

		return iReturnedValue;
	}
	
	/**
	 * @return true if the coordinates in iContext are found in java without using any
	 * fallback rules, or additional Vendor variant information.
	 */	
	public static boolean isJavaSupported( iContext ctx )
	{
		// True when the loose and strict results agree, i.e. no fallback or added parts were
		// needed.
		return fromIContext( ctx, false ).equals( fromIContext( ctx, true ) );
	}
	
	/**
	 * Returns the supported locales loaded from the resource bundle.
	 */
	public static String[] getAvailable()
	{
		return ms_SupportedLocales;
	}
	
	/**
	 * Returns all 3066 encoded locales
	 */
	public static Iterator getAvailableAsRfc3066()
	{
		// TreeSet sorts the tags and removes duplicates; a null tag string is stored as "".
		TreeSet s = new TreeSet();
	
		Enumeration languages = supportedTree.keys();
		
		while ( languages.hasMoreElements() )
		{
			Hashtable regionTree = (Hashtable)supportedTree.get( languages.nextElement() );
			
			Enumeration regions = regionTree.keys();
	
			while ( regions.hasMoreElements() )
			{
				Hashtable langTree = (Hashtable)regionTree.get( regions.nextElement() );
			
				Enumeration langs = langTree.keys();
			
				while ( langs.hasMoreElements() )
				{
					iContext ctx = toIContext( (Locale) langTree.get( langs.nextElement() ) );
				
					if ( ctx.toString() != null )
					{
						s.add( ctx.toString() );
					}
					else
					{
						s.add( "" );
					}
				}
			}
		}
		
		return s.iterator();
	}
	/**
	 * Returns all 3066 encoded locales
	 */
	public static String[] getAvailableIDs()
	{
		Iterator iter = getAvailableAsRfc3066();
		
		Vector v = new Vector();
		
		while ( iter.hasNext() )
		{
			v.add( iter.next() );
		}
				
		return (String[]) v.toArray( new String[v.size()] );
	}
	
	
	/**
	 * A ResourceBundle lookup based on language, country, variant.  Longest match via fallback.
	 */
	 
	protected static String getMapping( Object[][] table, Locale locale )
	{
		// Tries the most specific key first and tags the result with how much matched.
		String  strReturnedValue = null;
		
		// try exact language, country, and variant
		
		strReturnedValue = getString( table, locale );
	
		if ( strReturnedValue != null )
		{
			return "f-" + strReturnedValue;
		}
		
		// try language and country
		
		strReturnedValue = getString( table, new Locale( locale.getLanguage(), locale.getCountry() ) );
			
		if ( strReturnedValue != null )
		{
			return "r-" + strReturnedValue;
		}
		
		strReturnedValue = getString( table, new Locale( locale.getLanguage(), "" ) );
	
		if ( strReturnedValue != null )
		{
			return "l-" + strReturnedValue;
		}
		
		return null;
	}

	protected static String getString( Object[][] table, Locale locale )
	{
		String  returnedValue = null;

		if ( locale != null )
		{		
			// Linear scan; the first row whose key equals the locale wins, so earlier rows take
			// precedence.
			for ( int i = 0; i < table.length; i++ )
			{
				if ( locale.equals( table[i][0] ) )
				{
					returnedValue = (String) table[i][1];
					break;
				}
			}
		}
		
		return returnedValue;
	}	
}; // End JavaLocale
