package com.wm.g11n.util;

import java.text.ParseException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * A collection of Static Methods for working with Unicode Locale Identifiers.
 * 
 */
public class ULocale {
  /**
   * An identifier has the form urn:ulocale:<pub|java.sun.com>:lang=..:region=..[:variant=..]. The
   * parsers below rely on these sections appearing in this order.
   */
  private static final String preamble = "urn:ulocale:";
  private static final String sectionSeparator = ":";
  private static final String groupSeparator = ".";
  private static final String javaID = "java.sun.com";
  private static final String publicID = "pub";
  private static final String langPfx = "lang=";
  private static final String regionPfx = "region=";
  private static final ResourceBundle cres = wmResourceBundleLoader.getBundle("com.wm.g11n.util.ULocaleContinents");
  
  /**
   * Produces "en" or "en-US". For language "no" with variant "NY" it produces "no-NO@NY". An empty
   * language yields "" even when a country is set.
   */
  private static String calculateLanguage(Locale loc) {
    StringBuffer lang = new StringBuffer();
    String language = loc.getLanguage();
    String country = loc.getCountry();
    String variant = loc.getVariant();
    if ((language.length() == 0) || (language == null)) {
      return(new String(""));
    }  
    lang.append(language);
    if (country.length() > 0) {
      lang.append('-');
      lang.append(country);
    }
    //needed for Norwegian NY which is defined as no-NY.
    if (language.equalsIgnoreCase("no") && variant.equalsIgnoreCase("NY")) {
    	lang.append("@");
    	lang.append(variant);
    }
    
    return(lang.toString());
  }

  /**
   * For FR with variant EURO this yields "EUROPE.EURO.FR". A country with no continent entry, or
   * with an empty one, yields just the country code. A missing country yields "".
   */
  private static String calculateRegion(Locale loc) {
    StringBuffer region = new StringBuffer();
    String country = loc.getCountry();
    String variant = loc.getVariant();
    String continent = new String();
    
    if (country.length() > 0) {
      try {
        continent = cres.getString(country);
      } catch (MissingResourceException e) {
        continent = "";
      }
      if (continent.length() > 0) {
        region.append(continent);
        region.append(groupSeparator);
      }
      if (variant.equalsIgnoreCase("EURO")) {
        region.append("EURO");
        region.append(groupSeparator);
      }    
    }
    //always add country 
    region.append(country);
    
    return(region.toString());
  }
  
  /*
   *  If the language is not given the method will assume that the region
   *  will contain the candidate for the default jdk locale country.
   */ 
  private static String buildRegionFromTokens(String language, String region) {
  	String resultRegion = new String();
  	String defaultRegion = new String();
  	
  	if (language == null) {
  		language = "";
  		}
  	if (region == null) {
  		region = "";
  		}
  		
    if (language.indexOf('-') > 0) {
    	defaultRegion = language.substring(language.indexOf('-') + 1);
    }	
  	
    StringTokenizer atoms = new StringTokenizer(region,groupSeparator);  // start tokenizing string
    int tokenCount = atoms.countTokens();
    for (int i=0;i < tokenCount;i++) {
    	String countryName = atoms.nextToken(); //skip contient
    	try {
    		resultRegion = countryName;
    	} catch (MissingResourceException e) {
    		continue;
    	}
    } //for
    if (resultRegion.length() == 0) {
    	if (defaultRegion.length() > 0) {
    		try {
    			resultRegion = defaultRegion;
    		} catch (MissingResourceException e) {
    		
    		}
    	}//if
    }
    return(resultRegion);	
  }
  // ----------------------------------------------------------------------------------
  // Public (STATIC) Methods.
  // ----------------------------------------------------------------------------------

  /**
   *  Generates a Unicode Locale Identifier from a JAVA Locale Object.  
   *  
   *  It could be enhanced to produce text descriptions of language and region
   *  which are localized to the locale passed in.    
   *
   */
  public static String getULocale(Locale fromJava) {
    // A non-empty variant switches the authority from "pub" to "java.sun.com" and adds a
    // "variant=" section. Empty sections are left out together with their separator.
    StringBuffer ulocale = new StringBuffer();
    ulocale.append(preamble);
    // retrieve data
    String language = calculateLanguage(fromJava);
    boolean languageIncluded = (language.length() > 0);
    String region = calculateRegion(fromJava);
    boolean regionIncluded = (region.length() > 0);
    String variant = fromJava.getVariant();
    boolean variantIncluded = variant.length() > 0;
    if (variantIncluded) {
      ulocale.append(javaID);
      variant = new StringBuffer().append("variant=").append(variant).toString();
    } 
    else {
      ulocale.append(publicID);
    }  
    ulocale.append(sectionSeparator);
    if (languageIncluded) {
      ulocale.append(langPfx);
      ulocale.append(language);
      if (regionIncluded || variantIncluded) {
        ulocale.append(sectionSeparator);
      }
    }  
    if (regionIncluded) {
      ulocale.append(regionPfx);
      ulocale.append(region);
      if (variantIncluded) {
	ulocale.append(sectionSeparator);
      }
    }  
    if (variantIncluded) {
      ulocale.append(variant);
    }    
    return (ulocale.toString());
  }
  /**
   * This method generates a ULocale identifier using language information from one Java Locale
   * and region information from an additional locale - this is used to generate a ULocale for formatting
   * data into a specific country, where the language to use will not be the default language for the country.
   * For example, getting the ULocale for France but a language of Portuguese
   */
  public static String getULocale(Locale langJava, Locale formatJava) {
	StringBuffer ulocale = new StringBuffer();
    ulocale.append(preamble);
    // retrieve data
    String language = calculateLanguage(langJava);
    boolean languageIncluded = (language.length() > 0);
    String region = calculateRegion(formatJava);
    boolean regionIncluded = (region.length() > 0);
    String variant = formatJava.getVariant();
    boolean variantIncluded = variant.length() > 0;
    if (variantIncluded) {
      ulocale.append(javaID);
      variant = new StringBuffer().append("variant=").append(variant).toString();
    } 
    else {
      ulocale.append(publicID);
    }  
    ulocale.append(sectionSeparator);
    if (languageIncluded) {
      ulocale.append(langPfx);
      ulocale.append(language);
      if (regionIncluded || variantIncluded) {
        ulocale.append(sectionSeparator);
      }
    }  
    if (regionIncluded) {
      ulocale.append(regionPfx);
      ulocale.append(region);
      if (variantIncluded) {
	ulocale.append(sectionSeparator);
      }
    }  
    if (variantIncluded) {
      ulocale.append(variant);
    }    
    return (ulocale.toString());
  }
  
  /**
   *  Gets the JAVA Locale from the Unicode Locale Identifier specified by ULocale.
   *  This is the Locale for numbers and formating operations as well as basic
   *  language identification.
   */
  public static Locale getJavaLocale(String ulocID) throws java.text.ParseException {
    // Tokens are checked by position. A missing region section leaves the region to be derived
    // from the language. Every token after the fifth overwrites the variant, so the last one wins.
    // A string with fewer tokens parses without error and yields empty fields.
    StringTokenizer atoms = new StringTokenizer(ulocID, sectionSeparator);  // start tokenizing string
    String code = new String();
    String region = new String();
    String variant = new String();
    int tokenCount = atoms.countTokens();
    for (int i=0; i < tokenCount; i++) {
      String token = (String)atoms.nextElement();
      switch (i) {
        case 0 : {       //urn
          if (!token.equalsIgnoreCase("urn"))
            throw new java.text.ParseException(ulocID, i);
          break;   
        } 
        case 1 : {       //ulocale
          if (!token.equalsIgnoreCase("ulocale"))
            throw new java.text.ParseException(ulocID, i);
          break;   
	}
        case 2 : {       //pub or java.sun.com this would be validated
					//if this was a ServerData class
          break;   
	}
	case 3 : {       //Language
	  if (!((token.toUpperCase()).startsWith("LANG=")))
            throw new java.text.ParseException(ulocID, i);
          code = token.substring(token.indexOf('=') + 1);  //remove prefix
	  break;   
	}
	case 4 : {       //Region
	  if (!((token.toUpperCase()).startsWith("REGION=")))
            throw new java.text.ParseException(ulocID, i);
          region = token.substring(token.indexOf('=') + 1);  //remove prefix
	  break;   
	}
	default : {
          variant = token.substring(token.indexOf('=') + 1);  //remove prefix
	  break;   
	}
      }
    }    
    //Determine the correct region for the JAVA Locale
    
    region = buildRegionFromTokens(code, region);
    //strip out the region if it exists on
    if (code.indexOf('-') > 0) {
    	code = code.substring(0,code.indexOf('-'));	
    }
    code = code.length() == 0? new String("") : code;
    region = region.length() == 0? new String("") : region;
    variant = variant.length() == 0? new String("") : variant;
    return(new Locale(code, region, variant));
  }

  
  /**
   *  Gets a JAVA Locale from the Unicode ULocale specified by ulocID.
   *  This method will return the Locale that would be appropriate to 
   *  select Resource Bundles for Title and Directions.  Since resource
   *  bundle names use the Java Locale Identifiers, the Locale returned
   *  should align with the Bundle.getLocale() method of the returned
   *  Bundle. The basic algorithm is:
   * 
   *  1.  If the ULocale identifies language and region prefer
   *  those items.  Take variant from ULocale only if one is specified.   
   *  2.  If no JAVA locale is specified, utilize existing language and
   *  region information to determine the base location that the resource bundle
   *  will be bound to.
   *
   *  The Java Resource Bundle Search Logic is something like:
   *     1. xxx_YYY_zzz
   *     2. xxx_YYY
   *     3. xxx
   *     4. Base
   *
   *  @param ulocID A valid Unicode Locale Identifier
   *
   *  @exception ParseException  Thrown when the Unicode Locale Identifier is formatted incorrectly
   */
  public static Locale getResourceLocale(String ulocID) throws java.text.ParseException {
    StringTokenizer atoms = new StringTokenizer(ulocID, sectionSeparator);  // start tokenizing string
    String code = new String();
    String region = new String();
    String variant = new String();
    int tokenCount = atoms.countTokens();
    for (int i=0; i < tokenCount; i++) {
      String token = (String)atoms.nextElement();
      switch (i) {
        case 0 : {       //urn
          if (!token.equalsIgnoreCase("urn"))
            throw new java.text.ParseException(ulocID, i);
          break;   
        } 
        case 1 : {       //ulocale
          if (!token.equalsIgnoreCase("ulocale"))
            throw new java.text.ParseException(ulocID, i);
          break;   
	}
        case 2 : {       //pub or java.sun.com this would be validated
					//if this was a ServerData class
          break;   
	}
	case 3 : {       //Language
	  if (!((token.toUpperCase()).startsWith("LANG=")))
            throw new java.text.ParseException(ulocID, i);
          code = token.substring(token.indexOf('=') + 1);  //remove prefix
	  break;   
	}
	case 4 : {       //Region
	  if (!((token.toUpperCase()).startsWith("REGION=")))
            throw new java.text.ParseException(ulocID, i);
          region = token.substring(token.indexOf('=') + 1);  //remove prefix
	  break;   
	}
	default : {
        	  variant = token.substring(token.indexOf('=') + 1);  //remove prefix
		  break;   
	}
      }
    }    
    //Handle the special case where a partial region is defined as part of the language code
    //which would be the form lang-region.  We want the second part of the value only.
    if (code.indexOf('-') > 0) {
    	region = code.substring(code.indexOf('-') + 1);
    	if (region.indexOf('@') >= 0) {
    		region = region.substring(0, region.indexOf('@'));
    	}
    	code = code.substring(0,code.indexOf('-'));
    }
    else {
    //Set the region to the country of the language.
    //Determine the correct region for the JAVA Locale
      region = buildRegionFromTokens(code, region);
    }
    //String must be "" if there is no variant value.  This is the null symbol for
    //Java Locale.  null won't work because the constructor won't be able to tell
    //if the string is empty or not.
    code = code.length() == 0? new String("") : code;
    region = region.length() == 0? new String("") : region;
    variant = variant.length() == 0? new String("") : variant;
    
    return(new Locale(code, region, variant));
  }
  
  /**
   *  Gets the JAVA Locale from the Unicode Locale Identifier specified by ulocID.
   *  This is the Locale for numbers and formating operations as well as basic
   *  region identification.
   *  
   */
  
  public static Locale getFormatLocale(String ulocID) throws java.text.ParseException {
    // The new exception has the same message and offset. It gives the caller the original
    // identifier as the message, since both parsers pass ulocID as the message.
    try {
      return (getJavaLocale(ulocID));
    }
    //Rethrow a new exception pointing out the problem rather than
    //trying to compensate for the error here.
    catch(java.text.ParseException pe)
    {
      String message = pe.getMessage();
      throw new java.text.ParseException(message, pe.getErrorOffset());
    }
  }
}
