/*
 * Converts between a LanguageTag and an iContext in both directions. Fields that fit standard
 * subtags (language, script, region, variants) map to them directly. Everything else is carried as
 * private-use subtags, each built from a key prefix plus a value, escaped and cut into chunks of
 * at most 8 characters by slicePrivateUse. LanguageTagToIContext regroups those chunks into
 * key/value pairs and decodes them with unslicePrivateUse. Abstract contexts (neutral, user
 * default, server default) travel as an ABS key followed by a marker value.
 */
package com.wm.g11n.util;

import com.wm.g11n.util.data.Subtag;
import com.wm.g11n.util.data.SubtagGrandfathered;
import com.wm.g11n.util.data.SubtagLang;
import com.wm.g11n.util.data.SubtagRegion;
import com.wm.g11n.util.data.SubtagScript;
import com.wm.g11n.util.data.SubtagVariant;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class LanguageTagConverter extends LanguageTag{

	/**
	 * Key prefixes that open a private-use subtag; getPrivateSubtagKeyElement matches them by
	 * prefix in a fixed order, so "CURUSD" reads as key CUR with value USD.
	 */
	public static final String keyTZ 		= "TZ";
	public static final String keyABSTRACT 	= "ABS";
	public static final String keyCURRENCY 	= "CUR";
	public static final String keyENCODING 	= "ENC";
	public static final String keyCALENDAR 	= "CAL";
	public static final String keyCOLLATOR 	= "COL";
	public static final String keyEXTENSION	= "EXT";
	public static final String keyIANA	 	= "IANA";
	public static final String keyLANG 		= "LANG";
	public static final String keyREGION 	= "REG";
	public static final String keySCRIPT 	= "SCR";
	public static final String keyVARIANT 	= "VAR";
	
	/**
	 * The empty locale is used for uppercasing, so the case rules of the default locale never
	 * change how keys are matched.
	 */
	private static final Locale NEUTRAL_LOCALE = new Locale("", "", "");
	
	/**
	 * Marker values written after the ABS key; valueNEUTRAL has the same text as keyLANG, so the
	 * two are told apart only by the key before them.
	 */
	public static final String valueNEUTRAL 	= "LANG";
	public static final String valueUSERDEFAULT = "USER";
	public static final String valueSERVERDEFAULT = "SRVER"; 
	
	private static boolean isEmpty(String s){
		return ( s == null || s.length() == 0 );
	}

	/**
	 *  Escapes characters other than letters and '9' as uXXXX and slices the result at 8 characters
	 */
	protected static Vector slicePrivateUse(String s){
		Vector v = new Vector<String>();
		
		StringBuffer b = new StringBuffer();
		// Only ASCII letters and '9' pass through unchanged; any other character becomes 'u' plus
		// four uppercase hex digits. For example "a-1" becomes "au002Du0031" (11 characters),
		// which is cut into "au002Du0" and "031".
		for(int i=0; i< s.length(); i++){
			if( ! ( (s.charAt(i) >= 'a' && s.charAt(i) <= 'z' ) || 
					(s.charAt(i) >= 'A' && s.charAt(i) <= 'Z' ) ||
					(s.charAt(i) >= '9' && s.charAt(i) <= '9' ) ) ){
				b.append('u');
				String str = "0000"+Integer.toHexString(s.charAt(i));
				b.append(str.substring(str.length()-4).toUpperCase());
			}
			else{
				b.append(s.charAt(i));
			}
		}
		s = b.toString();
		// Chunks are taken 8 characters at a time from the escaped text, with the remainder last;
		// an empty input yields an empty vector.
		while(s.length()>0){
			if(s.length()>8){
				v.add(s.substring(0,8));
				s = s.substring(8);
			}
			else{
				v.add(s);
				s = "";
			}
		}
		return v;
	}
	
	/**
	 *  Decodes the uXXXX escapes written by slicePrivateUse
	 */
	protected static String unslicePrivateUse(String s){
		if( s == null || s.length() == 0 ){
			return "";
		}
		StringBuffer b = new StringBuffer();
	    char c=0;
	    int k = 0;

	    StringCharacterIterator iter = new StringCharacterIterator(s);
	    c = iter.first();
	    while (c != CharacterIterator.DONE) {
	    	// An escape is 'u' or 'U' followed by exactly four hex digits, accumulated in k, so
	    	// "u0031" decodes to '1'.
	    	if(c == 'u' || c == 'U'){
	    		StringBuffer lit = new StringBuffer();
	    		lit.append(c);
	    		k = 0;
	    		for(int i=0; i<4; i++){
	    			c = iter.next();
	    			// If the input ends inside an escape, the characters read so far are kept
	    			// literally and decoding stops.
	    			if( c == CharacterIterator.DONE ){
	    				b.append(lit.toString());
	    				return b.toString();
	    			}
	    			int temp = Character.digit(c, 16);
	    			// A non-hex character ends the escape: the partial literal is kept, and k = -1
	    			// marks that this character must be examined again rather than skipped.
	    			if(temp == -1){
	    				b.append(lit.toString());
	    				k = -1;
	    				break;
	    			}

	    			lit.append(c);
	    			k = 16*k + temp;
	    		}
	    		if(k > 0xffff){
	    			char lo = (char)(0xdc00 + (k & ~0xfc00));
	    			char hi = (char)(0xd800 + (k >> 10));
	    			b.append(hi);
	    			b.append(lo);
	    		}
	    		char mc = (char)k;
    			// The code points FFFE and FFFF are replaced with FFFD.
    			if( k == 0xfffe || k == 0xffff){
    				b.append((char)0xfffd);
    			}
    			else if ( k != -1){
    				b.append(mc);
    			}
	    	}
	    	else{
	    		b.append(c);
	    	}
	    	if(k != -1){
	    		c = iter.next();
	    	}
	    	else{
	    		// the character that broke the escape sequence is examined again
	    		k = 0;
	    	}
	    }
	    return b.toString();
	}
	
	private static String getPrivateSubtagKeyElement(String s){
		if(s == null) return "";
		// Strings shorter than two characters are returned unchanged and not uppercased.
		if(s.length()<2) return s;
		String ss = s.toUpperCase(NEUTRAL_LOCALE);
		
		if(ss.startsWith("CAL")){
			return LanguageTagConverter.keyCALENDAR;
		}
		if(ss.startsWith("COL")){
			return LanguageTagConverter.keyCOLLATOR;
		}
		if(ss.startsWith("CUR")){
			return LanguageTagConverter.keyCURRENCY;
		}
		if(ss.startsWith("ENC")){
			return LanguageTagConverter.keyENCODING;
		}
		if(ss.startsWith("TZ")){
			return LanguageTagConverter.keyTZ;
		}
		if(ss.startsWith("ABS")){
			return LanguageTagConverter.keyABSTRACT;
		}
		if(ss.startsWith("LANG")){
			return LanguageTagConverter.keyLANG;
		}
		if(ss.startsWith("REG")){
			return LanguageTagConverter.keyREGION;
		}
		if(ss.startsWith("SCR")){
			return LanguageTagConverter.keySCRIPT;
		}
		if(ss.startsWith("VAR")){
			return LanguageTagConverter.keyVARIANT;
		}
		if(ss.startsWith("IANA")){
			return LanguageTagConverter.keyIANA;
		}
		
		// An unknown prefix returns the whole uppercased string, so callers detect an unknown or
		// bare key by comparing the result with the input, ignoring case.
		return ss;
	}
	
	private static String getPrivateSubtagValueElement(String s){
		String tmp = getPrivateSubtagKeyElement(s);
		// The value is whatever follows the key's length, so an unknown subtag has an empty value
		// and "TZUTC" gives "UTC".
		if(tmp != null)
			return s.substring(tmp.length());
		else
			return s;
	}
	
	
	protected static LanguageTag addLanguage(LanguageTag lt, String language){
		SubtagLang tL = new SubtagLang();
		// An invalid language leaves the tag unchanged.
		if(tL.isValid(language)){
			tL.setValue(language);
			lt.addSubtag(tL);
		}
		return lt; 
	}
	
	protected static LanguageTag addToPrivateUse(LanguageTag lt, String key, String value){
		// Key and value are joined before escaping, so "CUR" and "USD" produce the single chunk
		// "CURUSD".
		Vector v = LanguageTagConverter.slicePrivateUse(key+value);
		Enumeration enu = v.elements();
		while(enu.hasMoreElements()){
			lt.addToPrivateUse((String)enu.nextElement());
		}
		return lt;
	}
	
	public static iContext LanguageTagToIContext(LanguageTag lt){
		iContext ictx = new iContext();

		// A grandfathered tag sets only the language; its private-use subtags are not read.
		if(lt.isGrandfathered()){
			ictx.setLanguage(lt.getGrandFathered());
			return ictx;
		}
			
		ictx.setLanguage(lt.getLanguage());
		ictx.setScript(lt.getScript());
		ictx.setRegion(lt.getRegion());
		Vector v = lt.getVariants();
		for(Enumeration enu = v.elements(); enu.hasMoreElements(); ){
			ictx.addVariant(((Subtag)enu.nextElement()).getValue());
		}
		
		//now lets handle private use...
		Enumeration enu = lt.getPrivateSubtags();
		String key = null;
		String value = null;
		String tmp = null;
		boolean prevFull = false;
		
		while(enu!= null && enu.hasMoreElements()){
			// This records whether the previous chunk was exactly 8 characters long, which is the
			// only case in which the next chunk can continue that chunk's value.
			prevFull = tmp != null && tmp.length() == 8;
			tmp = (String)enu.nextElement();
			// A subtag that equals its own key element (an unknown key or a bare key) is treated
			// as a continuation chunk of the current value when a key is pending and the chunk before
			// it was a full one of 8 characters.
			if(LanguageTagConverter.getPrivateSubtagKeyElement(tmp).equalsIgnoreCase(tmp) && (key == null || prevFull)){
				// A continuation chunk is appended to the pending value; with no key pending, the
				// chunk becomes an extension with an empty value.
				if(key != null){
					value += tmp;
				}
				else{
					ictx.addExtension(getPrivateSubtagKeyElement(tmp),"");
				}
			}
			else{
				// A new key begins here, so the pending pair is decoded and stored before it is
				// replaced.
				if(key != null){
					value = unslicePrivateUse(value); 
					// A neutral, user or server marker returns a fresh context at once, dropping
					// everything gathered so far.
					if(key.equalsIgnoreCase(keyABSTRACT)){
						if(value.equalsIgnoreCase(valueNEUTRAL)){
							return iContext.getNeutral();
						}
						else if(value.equalsIgnoreCase(valueUSERDEFAULT)){
							return new iContext("$user");
						}
						else if(value.equalsIgnoreCase(valueSERVERDEFAULT)){
							return new iContext("$default");
						}
						else{
							ictx.addExtension(key+value,"");
						}
					}
					// The ABS key matches none of the branches below, so any other ABS value is
					// also stored through the final else as extension ABS with that value.
					if(key.equalsIgnoreCase(keyLANG)){
						ictx.setLanguage(value); 
					}
					else if(key.equalsIgnoreCase(keySCRIPT)){
						ictx.setScript(value);
					}
					else if(key.equalsIgnoreCase(keyREGION)){
						ictx.setRegion(value);
					}
					else if(key.equalsIgnoreCase(keyVARIANT)){
						ictx.addVariant(value);
					}
					else if(key.equalsIgnoreCase(keyCURRENCY)){
						ictx.setCurrency(value);
					}
					else if(key.equalsIgnoreCase(keyTZ)){
						ictx.setTimeZone(value);
					}
					else if(key.equalsIgnoreCase(keyENCODING)){
						ictx.setEncoding(value);
					}
					else if(key.equalsIgnoreCase(keyCOLLATOR)){
						ictx.setCollatorID(value);
					} 
					else{
						if(value != null && value.length()>0) 
							ictx.addExtension(key, value); 
						else
							ictx.addExtension(key, "");
					}
					key = null;
					value = null;
				}
				// The pending pair is now the key and value of the current chunk.
				key = getPrivateSubtagKeyElement(tmp);
				value = getPrivateSubtagValueElement(tmp);
			}	
		}
		// The last pair is flushed here. Unlike the in-loop flush, the ABS markers are compared
		// before decoding, an empty value becomes an extension with an empty value, and no
		// key+value extension is added.
		if(key != null){
			if(value != null && value.length()>0){
				if(key.equalsIgnoreCase(keyABSTRACT)){
					if(value.equalsIgnoreCase(valueNEUTRAL)){
						return iContext.getNeutral();
					}
					else if(value.equalsIgnoreCase(valueUSERDEFAULT)){
						return new iContext("$user");
					}
					else if(value.equalsIgnoreCase(valueSERVERDEFAULT)){
						return new iContext("$default");
					}
				}
				value = unslicePrivateUse(value); 
				if(key.equalsIgnoreCase(keyLANG)){
					ictx.setLanguage(value); 
				}
				else if(key.equalsIgnoreCase(keySCRIPT)){
					ictx.setScript(value);
				}
				else if(key.equalsIgnoreCase(keyREGION)){
					ictx.setRegion(value);
				}
				else if(key.equalsIgnoreCase(keyVARIANT)){
					ictx.addVariant(value);
				}
				else if(key.equalsIgnoreCase(keyCURRENCY)){
					ictx.setCurrency(value);
				}
				else if(key.equalsIgnoreCase(keyTZ)){
					ictx.setTimeZone(value);
				}
				else if(key.equalsIgnoreCase(keyENCODING)){
					ictx.setEncoding(value);
				}
				else if(key.equalsIgnoreCase(keyCOLLATOR)){
					ictx.setCollatorID(value);
				} 
				else{
					if(value != null && value.length()>0) 
						ictx.addExtension(key, value); 
					else
						ictx.addExtension(key, key);
				}
			} else{
				ictx.addExtension(key,"");
			}
		}
		
		return ictx;
	}
	
	public static LanguageTag iContextToLanguageTag(iContext ictx){
		boolean isLangUsed = false;
		
		LanguageTag lt = new LanguageTag();
		String f = null;
		// A null context yields an empty tag.
		if(ictx == null){
			return lt;
		}
		
		// An abstract context is written only as ABS private-use chunks, one for each of its
		// neutral, user default and server default flags that is set.
		if(ictx.isAbstract()){
			if(ictx.isNeutral()){
				lt = LanguageTagConverter.addToPrivateUse(lt, keyABSTRACT, valueNEUTRAL);
			}
			if(ictx.isUserDefault()){
				lt = LanguageTagConverter.addToPrivateUse(lt, keyABSTRACT, valueUSERDEFAULT);
			}
			if(ictx.isServerDefault()){
				lt = LanguageTagConverter.addToPrivateUse(lt, keyABSTRACT, valueSERVERDEFAULT);
			}
			return lt;
		}
		else{
			f = ictx.getLanguage();
			// With no usable language subtag, isLangUsed forces script, region and variants into
			// private use, even when they are valid standard values.
			if(isEmpty(f)){
				isLangUsed = true;
			}
			else{
				SubtagLang l = new SubtagLang();
				SubtagGrandfathered g = new SubtagGrandfathered();
				if(l.isValid(f)){
					l.setValue(f);
					lt.addSubtag(l);
				}
				else if(g.isValid(f)){
					g.setValue(f);
					lt.addSubtag(g);
				}
				else{
					// A language that is neither a valid language subtag nor a grandfathered tag
					// is kept in private use under LANG.
					lt = LanguageTagConverter.addToPrivateUse(lt, keyLANG, f);
					isLangUsed = true;
				}
			}
			
			if(ictx.isScriptSet()){
				f = ictx.getScript();
				SubtagScript s = new  SubtagScript();
				if(s.isValid(f) && isLangUsed == false)
				{
					s.setValue(f);
					lt.addSubtag(s);
				}
				else{
					lt = LanguageTagConverter.addToPrivateUse(lt, keySCRIPT, f);
				}
			}
			
			if(ictx.isRegionSet()){
				f = ictx.getRegion();
				SubtagRegion s = new  SubtagRegion();
				if(s.isValid(f) && isLangUsed == false)
				{
					s.setValue(f);
					lt.addSubtag(s);
				}
				else{
					lt = LanguageTagConverter.addToPrivateUse(lt, keyREGION, f);
				}
			}
			
			if(ictx.hasVariants()){
				for(Iterator it = ictx.getVariants(); it.hasNext(); ){
					f = (String)it.next();
					SubtagVariant s = new  SubtagVariant();
					if(s.isValid(f) && isLangUsed == false)
					{
						s.setValue(f);
						lt.addSubtag(s);
					}
					else{
						lt = LanguageTagConverter.addToPrivateUse(lt, keyVARIANT, f);
					}
				}
			}

			// Currency, encoding, collator, time zone and extensions have no standard subtag, so
			// they always go to private use, in this order.
			if(ictx.isCurrencySet()){
				f = ictx.getCurrency();
				lt = LanguageTagConverter.addToPrivateUse(lt, keyCURRENCY, f);
			}
			
			if(ictx.isEncodingSet()){
				f = ictx.getEncoding();
				lt = LanguageTagConverter.addToPrivateUse(lt, keyENCODING, f);
			}
			if(ictx.isCollatorIDSet()){
				f = ictx.getCollatorID();
				lt = LanguageTagConverter.addToPrivateUse(lt, keyCOLLATOR, f);
			}
			if(ictx.isTimeZoneSet()){
				f = ictx.getTimeZoneID();
				lt = LanguageTagConverter.addToPrivateUse(lt, keyTZ, f);
			}
			// Each extension name is used as the key, so it is read back as an extension unless it
			// begins with one of the known prefixes.
			if(ictx.hasExtensions()){
				for(Iterator it = ictx.getExtensions(); it.hasNext(); ){
					f = (String)it.next();
					String ext = ictx.getExtension(f);
					lt = LanguageTagConverter.addToPrivateUse(lt, f, ext);
				}
			}
		}
		return lt;
	}
	
}
