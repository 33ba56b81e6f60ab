package com.wm.g11n.util;

import com.wm.g11n.text.CollatorFactory;
import com.wm.g11n.text.wmCollator;
import com.wm.g11n.ui.DEBUG;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * iContext is a generic locale object holding the elements of a locale and
 * their associated attributes: language, sublanguages, script, region,
 * variants, extensions, currency, time zone, encoding, calendar and collation
 * settings.
 *
 * <p>An iContext may also be abstract: neutral ($null), user default ($user)
 * or server default ($default).</p>
 */
public class iContext implements Cloneable, Serializable {

  // Extensions; key valued metadata that can be stuffed onto the iContext.
  private Hashtable m_Extensions = new Hashtable(5);

  // Storage for all attributes of this iContext, keyed by the attribute key strings.
  private Hashtable INTERNAL_STORE;

  // Collation properties.
  private Hashtable m_CollationProps = new Hashtable(2);

  // iContext special Neutral and User Defaults Locales indicating the Neutral and current User default locales.
  public static final String KEY_USER_DEFAULT = "$user";
  public static final String KEY_DEFAULT = "$default";
  public static final String KEY_NEUTRAL_DEFAULT = "$null";
  public static final String KEY_CONCRETE = "$concrete";

  private static final String SUBFIELD_SEPARATOR = "_";
  private static final String FIELD_SEPARATOR = ":";

  //iContext attribute key strings
  public static final String kVARIANT = "variant";
  public static final String kTZ = "tz";
  public static final String kCURRENCY = "currency";
  public static final String kENCODING = "encoding";
  public static final String kCALENDAR = "calendar";
  public static final String kCOLLATOR = "collator";
  public static final String kLANGUAGE = "lang";
  public static final String kSCRIPT = "script";
  public static final String kREGION = "region";
  public static final String kEXTLANG = "extlang";
  public static final String kEXTENSION = "ext";
  public static final String kCOLLPROPS = "collprops";

  private Vector m_SubLangs = new Vector();
  private Hashtable m_Variants = new Hashtable(2);

  private java.beans.PropertyChangeSupport changes = new java.beans.PropertyChangeSupport(this);

 /**
   * Constructs a default neutral iContext. This iContext is neutral so that no
   * possibility of overriding any existing data that may actually be set.
   */
  public iContext() {
    this(KEY_NEUTRAL_DEFAULT);
  }

  /**
   * Constructs an iContext from a java.util.Locale object.
   * @param locale is The Locale object where the iContext is derived or inherited.
   */
  public iContext(Locale locale) {
    // JavaLocale.toIContext presumably returns an iContext, so this resolves to the copy
    // constructor. A null from it would give a neutral iContext.
    this(JavaLocale.toIContext(locale));
  }

  /**
   * Copy constructor. Extensions are copied
   * @param obj The iContext to copy.
   */
  public iContext(iContext obj) {
    copy(obj);
  }

 /**
   * Creates a positional qualifier iContext. Users can directly supply the
   * inputs for language, script, extension, and country. Variant and collation
   * qualifiers are set with separate calls.
   * @param lang the ISO language code.
   * @param script the ISO script code.
   * @param iext The primary extension.
   * @param region The ISO country/region code.
   */
  public iContext(String lang, String script, String iext, String region) {
    // reset must run first: INTERNAL_STORE is null until it does, and every put below relies on
    // it.
    reset();
    // When all four arguments are null, the result is $null. Passing "" instead of null stores ""
    // rather than making the iContext neutral.
    if (lang == null && region == null && script == null && iext == null) {
      INTERNAL_STORE.put(kLANGUAGE, KEY_NEUTRAL_DEFAULT);
    }
    if (null != lang)
      INTERNAL_STORE.put(kLANGUAGE,  lang);
    if (null != region)
      INTERNAL_STORE.put(kREGION, region);
    if (null != script)
      INTERNAL_STORE.put(kSCRIPT, script);
    // The primary extension is stored with itself as its value. toUrnString then writes it once,
    // without a value suffix.
    if (null != iext)
      m_Extensions.put(iext, iext);
    // The extensions table is always stored
    INTERNAL_STORE.put(kEXTENSION, m_Extensions);
  }

  // Reinitializes all internal storage.
  private void reset() {
    INTERNAL_STORE = new Hashtable(8);
    m_Extensions = new Hashtable(2);
    m_Variants = new Hashtable(2);
    m_SubLangs = new Vector();
    m_CollationProps = new Hashtable(2);
  }

  // Replaces the contents of this iContext with a copy of the given one; null yields a neutral iContext.
  private void copy(iContext obj) {
    reset();
    if (obj == null){
      reset();
      INTERNAL_STORE.put(kLANGUAGE, KEY_NEUTRAL_DEFAULT);
      return;
    }
    // The store holds references to the other iContext's Vector and Hashtables. Those references
    // are replaced with this instance's own tables, which the copies of sublangs, variants,
    // extensions and collprops below then fill.
    java.util.Enumeration i = obj.INTERNAL_STORE.keys();
    String key = null;
    // Copy the internal store
    while (i.hasMoreElements()) {
      key = (String)i.nextElement();
      INTERNAL_STORE.put(key, obj.INTERNAL_STORE.get(key));
    }
    if (INTERNAL_STORE.containsKey(kEXTLANG)) INTERNAL_STORE.put(kEXTLANG, m_SubLangs);
    if (INTERNAL_STORE.containsKey(kVARIANT)) INTERNAL_STORE.put(kVARIANT, m_Variants);
    if (INTERNAL_STORE.containsKey(kEXTENSION)) INTERNAL_STORE.put(kEXTENSION, m_Extensions);
    if (INTERNAL_STORE.containsKey(kCOLLPROPS)) INTERNAL_STORE.put(kCOLLPROPS, m_CollationProps);
    // Vector extlang
    if (obj.hasSubLangs()) {
      // setField(kEXTLANG, ...) goes through addSubLang, which stores kEXTLANG only when it is
      // absent. The key, if copied above, already points at this instance's Vector.
      Iterator j = obj.getSubLangs();
      while(j.hasNext()) setField(kEXTLANG, (String)j.next());
    }
    // Variants
    if (obj.hasVariants()) {
      Iterator j = obj.getVariants();
      while(j.hasNext()) setField(kVARIANT, (String)j.next());
    }
    // Extensions
    if (obj.hasExtensions()) {
      java.util.Iterator j = obj.getExtensions();
      while(j.hasNext()) {
        key = (String)j.next();
        // addExtension also puts kEXTENSION only when it is absent; a kEXTENSION copied from
        // the source's store already points at this instance's table.
        this.addExtension(key, obj.getExtension(key));
      }
    }
    // copy Collator Extensions
    if (obj.hasCollationProperties()) {
      java.util.Enumeration j = obj.getCollationProperties();
      while(j.hasMoreElements()) {
        key = (String)j.nextElement();
        this.addCollationProperty(key, obj.getCollationProperty(key));
      }

    }
    return;
  }


  /**
   * Creates an iContext from a locale-like string. Abstract keys and iContext
   * URNs are recognized first, then CultureInfo names. Strings without '_' or '.'
   * are parsed as language tags; if that fails, the resulting iContext is $null.
   * Anything else is interpreted as a POSIX string.
   * @param iid Any thing that looks like an internationalization id.
   */
  public iContext(String iid) {
    reset();
    if (iid == null)
      iid = KEY_NEUTRAL_DEFAULT;
    if (iid.equals(KEY_USER_DEFAULT)) {
      INTERNAL_STORE.put(kLANGUAGE, KEY_USER_DEFAULT);
      return;
    } else if (iid.equals(KEY_NEUTRAL_DEFAULT)) {
      INTERNAL_STORE.put(kLANGUAGE, KEY_NEUTRAL_DEFAULT);
      return;
    } else if (iid.equals(KEY_DEFAULT)) {
      INTERNAL_STORE.put(kLANGUAGE, KEY_DEFAULT);
      return;
    }

    // Test for the 'urn:icontext' prefix
    if( iid.toLowerCase().startsWith("urn:icontext") ) {
      copy(this.parseURN(iid));
      return;
    }
    // Test for Microsoft specific CultureInfo names
    if( wmCultureInfo.isMicrosoftSpecific(iid) ) {
      copy(wmCultureInfo.toIContext(iid));
      DEBUG.println("iContext: constructor: CultureInfo", 10);
      return;
    // Without '_' or '.' the string is treated as a language tag.
    } else if (iid.indexOf(SUBFIELD_SEPARATOR) == -1 && iid.indexOf(".") == -1) {
      try {
        copy(new LanguageTag(iid).toIContext());
        DEBUG.println("iContext: (constructor): LanguageTag");
      } catch(ParseException x) {
        // A string that is not a valid language tag silently becomes $null instead of throwing.
        INTERNAL_STORE.put(kLANGUAGE, KEY_NEUTRAL_DEFAULT);
      }
      return;
    }
    // Otherwise default to POSIX.
    copy(wmPosix.toIContext(iid));
    DEBUG.println("iContext: constructor: POSIX", 10);
  }

  /**
   * Wraps the 'super' clone Object.
   * @return Returns A cloned Object.
   */
  public Object clone() {
    try {
      // The clone is shallow: it shares INTERNAL_STORE and the variant, extension and collation
      // tables, so changing one instance also changes the other. Use the copy constructor when an
      // independent copy is needed.
      return super.clone();
    }
    catch( CloneNotSupportedException e ) {
      InternalError error = new InternalError( "But we are cloneable!" );
      error.fillInStackTrace();
      throw( error );
    }
  }

   /**
    * Gets the default iContext based on the default java.util.Locale.
    * @return Returns The default iContext.
    */
  public static iContext getDefault() {
    return new iContext(Locale.getDefault());
  }

  /**
   * Returns a new neutral ($null) iContext, the iContext of last resort for
   * inheritance and fall back.
   * @return Returns The neutral iContext.
   */
  public static iContext getNeutral() {
    return new iContext();
  }

  /**
   * Generic property getter that returns the value of the given attribute as a String.
   * @param aItem the attribute key
   * @return Returns A representation of the value to the property as a String.
   */
  public String getField(String aItem) {
    String item = aItem;
    if (item == null)
      return null;
    else if (item.equals(kLANGUAGE)) {
      return getLanguage();
    } else if (item.equals(kEXTLANG)) {
      StringBuffer ret = new StringBuffer();
      java.util.Iterator i = getSubLangs();
      while (i.hasNext()) {
        ret.append((String) i.next());
        ret.append(";");
      }
      return ret.toString();
    } else if (item.equals(kSCRIPT)) {
      return getScript();
    } else if (item.equals(kREGION)) {
      return getRegion();
    } else if (item.equals(kVARIANT)) {
      return getVariant();
    } else if (item.equals(kEXTENSION)) {
      StringBuffer ret = new StringBuffer();
      java.util.Iterator i = getExtensions();
      while (i.hasNext()) {
        ret.append((String) i.next());
        ret.append(";");
      }
      return ret.toString();
    } else if (item.equals(kTZ)) {
       return getTimeZoneID();
    } else if (item.equals(kCURRENCY)) {
      return getCurrency();
    } else if (item.equals(kCOLLATOR)) {
      return getCollatorID();
    } else if (item.equals(kENCODING)) {
      return getEncoding();
    } else if (item.equals(kCALENDAR)) {
      return getCalendarID();
    }
    DEBUG.println(item);
    return "";
  }

  /**
   * Bean utility method for adding PropertyChange listener to iContext.
   * @param listener The listener to add.
   */
  public void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {
    changes.addPropertyChangeListener(listener);
  }

  /**
   * Bean utility method for removing PropertyChange listener from iContext.
   * @param listener The listener to remove.
   */
  public void removePropertyChangeListener(java.beans.PropertyChangeListener listener) {
    changes.removePropertyChangeListener(listener);
  }

  /**
   * Generic field setter, the counterpart of getField.
   */
  public void setField(String aItem, String aValue) {
    String item = aItem;
    if (item == null)
      return;
    String value = aValue;

    if (item.equals(kLANGUAGE)) {
      setLanguage(value);
    }  else if (item.equals(kEXTLANG)) {
      addSubLang(value);
    } else if(item.equals(kSCRIPT)) {
      setScript(value);
    } else if(item.equals(kREGION)) {
      setRegion(value);
    } else if(item.equals(kVARIANT)) {
      addVariant(value);
    } else if (item.equals(kEXTENSION)) {
      addExtension(value, value);
    } else if(item.equals(kTZ)) {
      setTimeZone(value);
    } else if(item.equals(kCURRENCY)) {
      setCurrency(value);
    } else if(item.equals(kCOLLATOR)) {
      setCollatorID(value);
    } else if(item.equals(kENCODING)) {
      setEncoding(value);
    } else if(item.equals(kCALENDAR)) {
      setCalendarID(value);
    } else {
      DEBUG.println("%%%%" + item + " " + value);
    }
  }

  // Country and/or Region of the iContext.
  public void setRegion(String aRegion) {
    String newreg = aRegion;
    String oldreg = getRegion();
    if (newreg == null || newreg.equals("")) {
      // Setting the region to "" effectively clears the region
      INTERNAL_STORE.remove(kREGION);
      // The change event reports "" as the new value, which matches what getRegion returns once
      // the region is cleared.
      changes.firePropertyChange(kREGION,oldreg, "");
      return;
    }
    // A value that iso3166 can normalize is first mapped through UNM49.getCorrectCode and then
    // normalized again. Anything else, valid UN M.49 or not, is stored exactly as given.
    if(iso3166.normalize(newreg) != null && iso3166.normalize(newreg).length() > 0) {
      String newcountry = iso3166.normalize(UNM49.getCorrectCode(newreg));
      INTERNAL_STORE.put(kREGION, iso3166.normalize(newcountry));
    } else if ( UNM49.valid(newreg) ) {
      INTERNAL_STORE.put(kREGION, newreg);
    } else {
      INTERNAL_STORE.put(kREGION, newreg);
    }
    changes.firePropertyChange(kREGION,oldreg, getRegion());
    return;
  }

  public String getRegion() {
     String ret = (String) INTERNAL_STORE.get(kREGION);
     return (ret != null) ? ret : "";
  }

  /**
   * Gets the ISO country code for this iContext's country, if it can be computed.
   * @return Returns The country name, or an empty string if it can't be found.
   */
  public String getISOCountry() {
    return iso3166.getCode(getRegion());
  }

  /**
   * Gets the ISO3 3-letter codes for country.  If the country is blank, or the
   * country doesn't exist in iso table for some reason, then return an empty string.
   * @return Returns The ISO3 usage code for the display country.
   */
  public String getISOCountry3() {
    return iso3166.getCode3(getRegion());
  }

  /**
   * Returns a name for the region for this iContext that is appropriate for
   * display to the user. If possible, the returned name will be localized for
   * the given Locale. If the country is not specified or can't be found in the
   * iso3166 table, return empty string.
   * @param inLocale
   * @return Returns The display name for the country.
   */
  public String getDisplayCountry(Locale inLocale) {
    return iso3166.getDisplayName(getRegion(), inLocale);
  }

  /**
   * Returns a name for the language for this iContext that is appropriate for
   * display to the user. If possible, the returned name will be localized for
   * the given Locale.
   * @param inLocale
   * @return The display language for this iContext.
   */
  public String getDisplayLanguage(Locale inLocale) {
    return iso639.getDisplayName(getLanguage(), inLocale);
  }

  // Looks up display names for the variant tokens under "%%"-prefixed keys.
  private String[] getDisplayVariantArray(Locale locale) {
    // Split the variant name into tokens separated by SUBFIELD_SEPARATOR.
    StringTokenizer st = new StringTokenizer(getVariant(), SUBFIELD_SEPARATOR);
    // An empty variant gives no tokens and so an empty array. getDisplayName then treats that as
    // having no qualifiers.
    String[] result = new String[st.countTokens()];
    for (int i = 0; i < result.length; i++) {
      // For each variant token, lookup the display name. If
      // not found, use the variant name itself.
      String token = st.nextToken();
      result[i] = new Locale("", "", token).getDisplayVariant(locale);
    }
    return result;
  }

  /**
   * Formats a list using the given MessageFormat patterns, or a plain
   * comma separated list if there are none.
   */

  private static String formatList(String[] stringList, String[] stringElements) {
    if (stringList == null) {
      // we have no pattern
      // just do something simple...
      StringBuffer buffer = new StringBuffer();
      // Without patterns the items are joined by a bare ',' with no space. For example, {"x","y"}
      // gives "x,y".
      for (int i = 0; i < stringElements.length; ++i) {
        if (i>0) buffer.append(',');
        buffer.append(stringElements[i]);
      }
      return buffer.toString();
    } else {
      // With more than three items, the leading pairs are first merged with pattern 2, so pattern
      // 1 receives at most three elements. params[0] holds that count, which selects the pattern's
      // choice branch.
      if (stringElements.length > 3) {
        MessageFormat format = new MessageFormat(stringList[2]);
        stringElements = composeList(format, stringElements);
       }
      Object [] params = new Object[stringElements.length+1];
      System.arraycopy(stringElements, 0, params, 1, stringElements.length);
      params[0] = new Integer(stringElements.length);
      MessageFormat format = new MessageFormat(stringList[1]);
      return format.format(params);
    }
  }

  private static String[] composeList(MessageFormat format, String[] list) {
    // Each pass merges the first two items into one. For example, [a,b,c,d] becomes [(a,b),c,d],
    // and at three items recursion stops.
    if (list.length <= 3) return list;

    // Use the given format to compose the first two elements of the list into one
    String listItems[] = {list[0], list[1]};
    String newItem = format.format(listItems);

    // Form a new list one element shorter
    String newList[] = new String[list.length-1];
    // This copies list[2..] into newList[1..], leaving slot 0 for the merged item.
    System.arraycopy(list, 2, newList, 1, newList.length-1);
    newList[0] = newItem;

    // Recurse
    return composeList(format, newList);
  }

  /**
   * Returns a name for this iContext appropriate for display to the user. If
   * possible, the returned name will be a concatenation of the iContext's
   * language country and variant names, and each of these names will be
   * localized for the given Locale.
   * @param locale
   * @return The language name.
   */
  public String getDisplayName(Locale locale) {
    String languageName = getDisplayLanguage(locale);
    String countryName = getDisplayCountry(locale);
    String[] variantNames = getDisplayVariantArray(locale);

    // The JDK gives no localized patterns for formatting a display name.
    String[] l10nPatterns = null;

    // The display name consists of a main name, followed by qualifiers.
    // Typically, the format is "MainName (Qualifier, Qualifier)" but this
    // depends on what pattern is stored in the display locale.
    String mainName = null;
    String[] qualifierNames = null;

    // The main name is the language, or if there is no language, the country.
    // If there is neither language nor country (an anomalous situation) then
    // the display name is simply the variant's display name.
    if (languageName.length() != 0) {
      mainName = languageName;
      if (countryName.length() != 0) {
        qualifierNames = new String[variantNames.length + 1];
        System.arraycopy(variantNames, 0, qualifierNames, 1, variantNames.length);
        qualifierNames[0] = countryName;
      } else {
        qualifierNames = variantNames;
      }
    } else if (countryName.length() != 0) {
      mainName = countryName;
      qualifierNames = variantNames;
    } else {
      // With neither language nor country, the display name is just the variant list, possibly the
      // empty string.
      return formatList(l10nPatterns, variantNames);
    }

    // Create an array whose first element is the number of remaining
    // elements.  This serves as a selector into a ChoiceFormat pattern from
    // the resource.  The second and third elements are the main name and
    // the qualifier; if there are no qualifiers, the third element is
    // unused by the format pattern.
    Object[] displayNames = {
      new Integer((qualifierNames.length != 0) ? 2 : 1),
      mainName,
      (qualifierNames.length == 0)? null : formatList(l10nPatterns, qualifierNames)
    };

    if (l10nPatterns != null)
      return new MessageFormat(l10nPatterns[0]).format(displayNames);   // l10n

    // Without patterns, fall back to "MainName (Qualifiers)".
    StringBuffer result = new StringBuffer();
    result.append((String) displayNames[1]);
    if (displayNames[2] != null) {
      result.append(" (");
      result.append((String) displayNames[2]);
      result.append(")");
    }
    return result.toString();
  }

  /**
   * Returns a name for this iContext variant code that is appropriate for display
   * to the user. If possible, the name will be localized for the given locale.
   * For example, if the locale is fr_FR and the variant code is "foo",
   * then the method getVariant() returns "foo" and getDisplayVariant() returns
   * "Foo" if the default locale is en_US.
   * @param locale - the display locale
   * @return Returns The localized variant.
   */
  protected String getDisplayVariant(Locale locale) {
    Locale localeForVariant = new Locale("", "", getVariant());
    // The fallback locale is used only when a non-default display locale has resolved its data to
    // the default language.
    if (locale.getLanguage().compareTo(Locale.getDefault().getLanguage()) != 0 &&
        !Arrays.asList(Locale.getAvailableLocales()).contains(new Locale(locale.getLanguage()))) {
      // Special hack for supporting custom fallback rules.
      Locale fallbackLocale = wmResourceBundleLoader.getFallbackLocale();
      if (fallbackLocale == null) { return localeForVariant.getDisplayVariant(new Locale("", "")); }
      return localeForVariant.getDisplayVariant(fallbackLocale);
    }
    return localeForVariant.getDisplayVariant(locale);
  }

  // helper method to get isCountryNeutral
  public boolean isCountryNeutral() {
    return !isRegionSet();
  }

  /**
   * UTS as well as POSIX/CLDR likes to call this territory.
   *
   * @return Returns whether or not the country attribute is set or not.
   */
  public boolean isRegionSet() {
    return INTERNAL_STORE.containsKey(kREGION);
  }

  // Language
  public void setLanguage(String codeUrt) {
    String code = codeUrt;
    String oldlang = getLanguage();
    if (code != null && code.length() != 0) {
      // Abstract keys are matched ignoring case but stored as given, while isAbstract compares
      // exactly. So "$USER" is stored, yet the iContext does not count as abstract.
      if (isAbstractKey(code)) {
        INTERNAL_STORE.put(kLANGUAGE, code);
        changes.firePropertyChange(kLANGUAGE,oldlang,getLanguage());
        return;
      } else if(iso639.normalize(code) != null) {
        code = iso639.normalize(code);
        INTERNAL_STORE.put(kLANGUAGE, code);
        changes.firePropertyChange(kLANGUAGE,oldlang,getLanguage());
        return;
      } else {
        INTERNAL_STORE.put(kLANGUAGE, code);
        changes.firePropertyChange(kLANGUAGE,oldlang,getLanguage());
        return;
      }
    } else {
      // Setting the language to "" effectively clears the language attribute
      INTERNAL_STORE.remove(kLANGUAGE);
      changes.firePropertyChange(kLANGUAGE,oldlang,getLanguage());
      return;
    }
  }

  /**
   * This method will only ever return the stored language or an empty
   * string if no language is set or the iContext is abstract.
   * @return Returns The language.
   */
  public String getLanguage() {
    String ret = (String) INTERNAL_STORE.get(kLANGUAGE);
    // Abstract keys live in the language slot, so the language reads as "" for $user, $default and
    // $null. Use getAbstractKey to see which one is set.
    return (!isAbstract() && ret != null) ? ret : "";     // $default, $null and $user give ""
  }

  /**
   * Gets the ISO 2 letter code e.g. "en" for this language, if it can be
   * computed.
   * @return Returns The ISO or iContext programmatic language code.
   */
  public String getISOLanguage() {
    if (isAbstract())                  // $*
      return "";                       // $default/. , $null/. , $user/.
    return iso639.getCode(getLanguage()); // valid
  }

  /**
   * Gets the ISO 3 letter code e.g. "eng" for this language, if it can be
   * computed.
   * @return Returns The ISO3 or java locale style language code.
   */
  public String getISOLanguage3() {
    if (isAbstract())                 // $*
      return "";                      // $default/. , $null/. , $user/.
    return iso639.getCode3(getLanguage()); // valid
  }

  /**
   * Checks whether a concrete language is set.
   * @return Returns the success or failure of this operation.
   */
  public boolean isLanguageSet() {
    // This compares references, which works only because getLanguage returns the interned literal
    // "" for the unset and abstract cases. An equal non-literal empty string would still count as
    // set.
    return (getLanguage() != "");
  }

  /**
   * Checks sublang.
   *
   * @return Returns the success or failure of this operation.
   */
  public boolean hasSubLangs() {
     return (m_SubLangs.size() != 0);
  }

  public java.util.Iterator getSubLangs() {
     return m_SubLangs.iterator();
  }

  public void addSubLang(String sl) {
     m_SubLangs.add(sl);
     // The Vector itself is stored the first time, so later adds show up in the store with no
     // further put. clearSubLangs swaps in a new Vector and removes the key, which keeps the two
     // from drifting apart.
     if (!INTERNAL_STORE.containsKey(kEXTLANG))
        INTERNAL_STORE.put(kEXTLANG, m_SubLangs);
  }

  public boolean removeSubLang(String sl) {
     if (m_SubLangs.contains(sl)) {
        m_SubLangs.remove(sl);
        // remove the attribute once the list is empty
        if (m_SubLangs.size() == 0)
           if (INTERNAL_STORE.containsKey(kEXTLANG))
             INTERNAL_STORE.remove(kEXTLANG);
        return true;
     }
     return false;
  }

  /**
   * Removes all sublang attributes.
   */
  public void clearSubLangs() {
     m_SubLangs = new Vector();
     if (INTERNAL_STORE.containsKey(kEXTLANG))
       INTERNAL_STORE.remove(kEXTLANG);
  }

  /**
   * Sets the script attribute.
   *
   * @param s value.
   */
  public void setScript(String s) {
    String oldScript = getScript();
    String script = s;
    if (script == null || script.length() == 0) {
      INTERNAL_STORE.remove(kSCRIPT);
      this.changes.firePropertyChange(kSCRIPT, oldScript, getScript());
      return;
    }

    if (iso15924.isValid(s))
      INTERNAL_STORE.put(kSCRIPT, iso15924.normalize(s));
    else
      INTERNAL_STORE.put(kSCRIPT, s);
    changes.firePropertyChange(kSCRIPT,oldScript,getScript());
  }

  /**
   * Gets the script attribute.
   *
   * @return Returns The script, or an empty string if none is set.
   */
  public String getScript() {
    if (INTERNAL_STORE.containsKey(kSCRIPT))
      return (String) INTERNAL_STORE.get(kSCRIPT);
    return "";
  }

  /**
   * Is the script attribute set?
   *
   * @return Returns the success or failure of this function.
   */
  public boolean isScriptSet() {
    return INTERNAL_STORE.containsKey(kSCRIPT);
  }

  /**
   * Returns the script if it is a valid ISO 15924 code.
   *
   * @return Returns the ISO script of the iContext, or an empty string.
   */
  public String getISOScript() {
    if (iso15924.isValid(this.getScript()))
      return this.getScript();
    else
      return "";
  }

  // Variants
  public void clearVariants() {
    m_Variants.clear();
    if (INTERNAL_STORE.containsKey(kVARIANT))
      INTERNAL_STORE.remove(kVARIANT);
  }

  public void setVariant(String aVar) {
    String vari = aVar;
    if (vari == null || vari.length() == 0)
      return;
    m_Variants.put(vari, vari);
    INTERNAL_STORE.put(kVARIANT, m_Variants);
  }

  // Adds a variant unless it is already present.
  public void addVariant(String aVar) {
    // Re-adding an existing variant is a no-op. Unlike setVariant, null or "" is not rejected
    // here; a null aVar makes containsKey throw.
    if (m_Variants.containsKey(aVar))
      return;
    m_Variants.put(aVar, aVar);
    INTERNAL_STORE.put(kVARIANT, m_Variants);
  }

  /**
   * Get The (first) variant attribute.
   *
   * @return String The variant string.
   */
  public String getVariant() {
    // Hashtable order is unspecified, so with several variants the "first" variant is whichever
    // the table yields first. getDisplayVariantArray and matches depend on that choice.
    if (INTERNAL_STORE.containsKey(kVARIANT)) {
      java.util.Enumeration keys = m_Variants.keys();
      return (String) m_Variants.get(keys.nextElement());
    }
    return "";
  }

  /**
   * Get The variant attributes.
   *
   * @return Iterator A collection of variant strings.
   */
  public Iterator getVariants() {
    // Returns null, not an empty iterator, when no variants are set. Callers must test hasVariants
    // first, as copy and toUrnString do.
    if (!INTERNAL_STORE.containsKey(kVARIANT))
      return null;
    if (m_Variants.size() == 0)
      return null;
    return m_Variants.values().iterator();
  }

  /**
   * Checks if the variants are set.
   * @return Returns Whether the variant attributes are set.
   */
  public boolean isVariantSet() {
    return (m_Variants.size() != 0);
  }

  /**
   * Checks if the iContext has any variants.
   *
   * @return Returns Whether the iContext has any variants.
   */
  public boolean hasVariants() {
    return (m_Variants.size() != 0);
  }

  /**
   * Sets the code page/encoding
   *
   * @param s value
   */
  public void setEncoding(String s) {
    String oldEncoding = getEncoding();
    String encoding = s;
    if (encoding == null || encoding.length() == 0) {
      // Unlike the other setters, clearing the encoding fires no property change event.
      INTERNAL_STORE.remove(kENCODING); // Remove the attribute
      return;
    }
    INTERNAL_STORE.put(kENCODING, encoding);
    changes.firePropertyChange(kENCODING,oldEncoding,getEncoding());
  }

  /* Getter for the page or encoding.
   * @return String The encoding or empty string.
   *
   */
  public String getEncoding() {
    String ret = (String) INTERNAL_STORE.get(kENCODING);
    return (ret == null) ? "" : ret;
  }

  /**
   * Is the encoding set?
   *
   * @return Returns 'True' if encoding set, 'False' if otherwise.
   */
  public boolean isEncodingSet() {
    return INTERNAL_STORE.containsKey(kENCODING);
  }

  /**
   * @param s the currency; null or empty clears it
   */
  public void setCurrency(String s) {
    String oldCurrency = getCurrency();
    String curr = s;
    if (curr == null || curr.length() == 0) {
      INTERNAL_STORE.remove(kCURRENCY); // Remove the attribute
      changes.firePropertyChange(kCURRENCY, oldCurrency, getCurrency(false));
      return;
    }
    // Any value is accepted.
    INTERNAL_STORE.put(kCURRENCY,curr);
    changes.firePropertyChange(kCURRENCY, oldCurrency, getCurrency(false));
  }

  // Boolean to check if the currency is explicitly set.
  public boolean isCurrencySet() {
    return INTERNAL_STORE.containsKey(kCURRENCY);
  }

  public String getCurrency() {
    return getCurrency(true);
  }

  /**
   * ISO CURRENCY VERSUS OTHER ALTERNATE CURRENCY REPRESENTATIONS.
   *
   * @return Returns a three letter currency code or an empty String.
   */
  public String getISOCurrency() {
    if( !isCurrencySet())
    return "";
    if (iso4217.exists(getCurrency(false)))
       return getCurrency(false);
       return "";
  }

  /**
  * Checks whether the set currency is the Euro.
  *
  * @return Returns `True' if the currency is the Euro, `False' if otherwise.
  */
  public boolean isCurrencyEuro() {
    if( !isCurrencySet()) return false;
    // This asks about the region default too, through getCurrency(), but returns false before that
    // when no currency was ever set.
    return iso4217.isCurrencyEuro(getCurrency());
  }

  // Get Currency
  public String getCurrency(boolean withDefaultIfEmpty) {
    // When no currency is stored, the region's default currency is returned, so setCurrency(null)
    // followed by getCurrency() can still give a non-empty value. Pass false to see only the
    // stored value.
    if (!isCurrencySet() && withDefaultIfEmpty) {
      // Get the default currency of the region
      return iso4217.getCountryCurrency( this.getRegion());
    }
    if (INTERNAL_STORE.containsKey(kCURRENCY))
      return (String) INTERNAL_STORE.get(kCURRENCY);
    return "";
  }

  /**
   * Clears all of the extensions
   */
  public void clearExtensions() {
    m_Extensions.clear();
    if (INTERNAL_STORE.containsKey(kEXTENSION))
      INTERNAL_STORE.remove(kEXTENSION);
  }

  /**
   * Add an extension to the iContext Extensions Hashtable
   * @param scategory
   * @param sDataTag
   */
  public void addExtension(String scategory, String sDataTag) {
    if (scategory != null && sDataTag != null) {
      DEBUG.println("iContext: addExtension: " + scategory + sDataTag);
      m_Extensions.put(scategory, sDataTag);
      // Add the extensions object to the internal hashtable if necessary
      if (!INTERNAL_STORE.containsKey(kEXTENSION))
        INTERNAL_STORE.put(kEXTENSION, m_Extensions);
    }
  }

  /**
   * Fetch an extension for a category
   * @param sCategory
   * @return Returns the extensions for the specified category and null if there are none
   */
  public String getExtension(String sCategory) {
    if (m_Extensions.containsKey(sCategory))
      return (String) m_Extensions.get(sCategory);
    return null;
  }

  /**
   * returns an iterator of extensions et al
   */
  public java.util.Iterator getExtensions() {
    return m_Extensions.keySet().iterator();
  }

  /**
   * Returns true if any extensions have been applied
   */
  public boolean hasExtensions() {
    if (m_Extensions.size() > 0)
      return true;
    return false;
  }

  /**
   * @return returns the concatenated Collator ID string.
   */
  public String getCollatorID() {
    if (!isCollatorSet())
      return "";
    return (getCollatorInstance().toString());
  }

  /**
   * Return the collator type if explicitly set by the user.
   * @return the collator type, or the empty string if none is set
   */
  public String getCollatorType() {
    if (!isCollatorSet())
      return "";
    return (String) INTERNAL_STORE.get(kCOLLATOR);
  }

  /**
   * Collation specific information.
   * @return Returns true if a collator type has been set.
   */
  public boolean isCollatorSet() {
    return INTERNAL_STORE.containsKey(kCOLLATOR);
  }

  public boolean hasCollationProperties() {
     return (m_CollationProps.size() != 0);
  }

  /**
   * @return Returns an Enumeration of the collator properties.
   */
  public java.util.Enumeration getCollationProperties() {
    return m_CollationProps.keys();
  }

  /**
   * @return Returns the value for a collator property
   */
  public String getCollationProperty(String key) {
    return (String) m_CollationProps.get(key);
  }

  public void addCollationProperty(String key, String value) {
    if (key == null || key.equals(""))
      return;
    if (value == null)
      value = "";
    m_CollationProps.put(key, value);
    if (!INTERNAL_STORE.containsKey(kCOLLPROPS))
      INTERNAL_STORE.put(kCOLLPROPS, m_CollationProps);
  }

  /**
   * Checks if the collator ID is set.
   *
   * @return Returns `True', or`False'.
   */
  public boolean isCollatorIDSet() {
    return isCollatorSet();
  }

  /**
   * @param key
   */
  public void removeCollationProperty(String key) {
    if (key == null || key.equals(""))
      return;
    if (m_CollationProps.containsKey(key))
      m_CollationProps.remove(key);

    /* if the collprops HashTable is empty, remove the collprops
     * attribute.
     */
    if (m_CollationProps.size() == 0)
      if (INTERNAL_STORE.containsKey(kCOLLPROPS))
        INTERNAL_STORE.remove(kCOLLPROPS);
  }

  /**
   * @param key
   */
  public boolean containsCollationProperty(String key) {
    return m_CollationProps.containsKey(key);
  }

  /**
   * Replaces the collation settings with the type and properties of the given collator.
   * @param newCollator
   */
  public void setCollator(wmCollator newCollator) {

    // Clear existing collation attributes completely.
    if (isCollatorSet())
      setCollatorID(null);
    m_CollationProps.clear();

    if (newCollator == null)
      return;

    // Set collator ID from the collator's type
    setCollatorID(newCollator.getType());

    // Copy the properties of the collator.
    for (java.util.Enumeration keys = newCollator.getAvailableProperties();
         keys.hasMoreElements();) {
       // Get the actual property value after all of the setting
       String key = (String)keys.nextElement(); // Transfer the preexisting properties
       // Properties go straight into the table, bypassing addCollationProperty; a null property
       // value is replaced by "" as there.
       m_CollationProps.put(key, (newCollator.getProperty(key) == null) ? "" : newCollator.getProperty(key));
    }

    if (!INTERNAL_STORE.containsKey(kCOLLPROPS))
       INTERNAL_STORE.put(kCOLLPROPS, m_CollationProps);
  }

  /** Sets the collator from a collator ID string: the type and the properties
   * contained in the ID are stored. Null or empty clears the collator type.
   * @param newID
   */
  public void setCollatorID(String newID) {
    if (newID == null || newID.equals("")) {
      if (INTERNAL_STORE.containsKey(kCOLLATOR))
        INTERNAL_STORE.remove(kCOLLATOR);
      return;
    }
    String id = newID;
    String type;
    // Get the collator type from the constructed string
    type = CollatorFactory.getCollatorType(id);
    // An ID with no type still has its properties read below, so properties can exist without a
    // type. isCollatorSet stays false in that case.
    if (type == null || type.equals("")) {}
    else
      INTERNAL_STORE.put(kCOLLATOR, type);

    // Break up the Collator ID into properties and their values
    Properties props = CollatorFactory.getCollatorPropsFromString(id);
    if(props == null)
      return;
    Enumeration e = props.keys();
    if(e == null)
      return;
    // Enumerate the Collator Properties and add them to the iContext collator
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      addCollationProperty(key, (String) props.get(key));
    }
  }

  /**
   * Returns a newly created collator instance for this iContext.  This
   * method causes a collator instance to be created based on the collator
   * type and properties stored in the iContext, with the locale of this iContext.
   *
   * @return Returns A collator instance that was constructed from the contents of
   * the iContext object.
   */
  public wmCollator getCollatorInstance()
  {
    // Collation properties alone do not produce a collator; a type must be set.
    if( !isCollatorSet()) return null;
    // getInstance is given no locale here; the iContext's locale is applied afterwards, once all
    // properties are set.
    wmCollator coll = CollatorFactory.getInstance( this.getCollatorType(), null,null);

    for (java.util.Enumeration prop = m_CollationProps.keys();prop.hasMoreElements();) {
      try {
        // Get the actual property value after all of the setting
        String key = (String)prop.nextElement(); // Transfer the preexisting properties
        // A property the collator rejects is skipped silently, along with any exception raised
        // while reading the key.
        coll.setProperty(key, (String)m_CollationProps.get(key));
      } catch(Exception e) {  }
    }
    // Apply the locale
    coll.setLocale(JavaLocale.fromIContext(this,false));
    return coll;
  }

  /**
   * @return Returns true if the time zone has been set.
   */
  public boolean isTimeZoneSet() {
    return INTERNAL_STORE.containsKey(kTZ);
  }

  /**
   * set the time zone ID e.g. "GMT5" or "AST"
   *
   * @param tzid value
   */
  public void setTimeZone(String tzid) {
    String newtzid = tzid;
    String oldtzid = getTimeZoneID();
    if (newtzid == null || newtzid.length() == 0) {
      INTERNAL_STORE.remove(kTZ);
      this.changes.firePropertyChange(kTZ, oldtzid, getTimeZoneID());
      return;
    }

    // Reject unknown time zones.
    if (!wmTimeZoneID.isValid(newtzid)) {
      // An invalid time zone is logged and ignored, so the previous value stays. No exception is
      // thrown and no event is fired.
      DEBUG.println("iContext: setTimeZone: invalid ID: " + newtzid);
      return;
    }

        INTERNAL_STORE.put(kTZ, newtzid);
        this.changes.firePropertyChange(kTZ, oldtzid, getTimeZoneID());
  }

  /**
   * get the time zone ID e.g. "GMT5" or "AST". If the TZ has not been set in
   * this iContext, return the default.
   */
  public String getTimeZoneID() {
    // When unset, the wmTimeZoneID default is returned here, whereas getTimeZone falls back to
    // "GMT". The two can disagree for the same iContext.
    if (isTimeZoneSet())
      return (String) INTERNAL_STORE.get(kTZ);
    else
      return wmTimeZoneID.getDefault();
  }

  /**
   * get Timezone in a java.util.TimeZone format, "GMT" if none is set.
   *
   * @return TimeZone
   */
  public java.util.TimeZone getTimeZone() {
    String s = (String) INTERNAL_STORE.get(kTZ);
    if (s == null)
      s = "GMT";
    return wmTimeZoneID.getJavaTimeZone(s);
  }

  /**
   * @param calid should be an object ID constructed in the CalendarFactory.
   * @throws IllegalArgumentException if the ID contains invalid characters
   */
  public void setCalendarID(String calid) {
    if (calid == null || calid.length() == 0) {
      INTERNAL_STORE.remove(kCALENDAR); // Remove the attribute
    } else if (!validate(calid, false)) {
      // The calendar ID is limited to letters, digits, '_' and '-'. Any other character throws,
      // and the previous value stays.
      throw new IllegalArgumentException(calid);
    } else
      INTERNAL_STORE.put(kCALENDAR, calid);
  }

  /**
   * calendar ID
   * @return String The calendar ID stored in the iContext or the empty string
   * if no calendar ID has been set.
   */
  public String getCalendarID() {
    if (INTERNAL_STORE.containsKey(kCALENDAR))
      return (String) INTERNAL_STORE.get(kCALENDAR);
    return "";
  }

  /**
   * Is the calendar type set?
   */
  public boolean isCalendarIDSet() {
    return INTERNAL_STORE.containsKey(kCALENDAR);
  }

  /**
   * Calendar
   * @return a calendar instance based on the given iContext
   */
  public java.util.Calendar getCalendar() {
    if (isCalendarIDSet())
      // special/non-gregorian calendar
      return CalendarFactory.getInstance(getCalendarID());
    else
      return CalendarFactory.getInstance(
          CalendarFactory.getDefaultCalendarID());
  }

  /**
   * Calendar
   * @return a calendar instance based on the given iContext
   */
  public com.ibm.icu.util.Calendar getICUCalendar() {
    try {
      if (isCalendarIDSet())
        // special/non-gregorian calendar
        return CalendarFactory.getICUInstance(getCalendarID() );
      else
        return CalendarFactory.getICUInstance(
            CalendarFactory.getDefaultCalendarID()
        );
    } catch(Exception e) {
      return com.ibm.icu.util.Calendar.getInstance();
    }
  }

  /**
   * Creates the parent locale for this iContext. This value can be used to
   * strip down the current subject locale or to construct a chain of locales to
   * find a message.
   *
   * @return Returns a parent iContext, 'null' if the locale is already the
   * root/abstract.
   */
  public iContext parent() {

    // Start with a copy of this iContext
    iContext newiContext = new iContext(this);

    // Each call strips exactly one level, in the order variants, then region, then script, then
    // language. For example, en-Latn-US-x gives en-Latn-US, then en-Latn, then en, then root, then
    // null.
    if (newiContext.isVariantSet())
      newiContext.clearVariants();
    else if (newiContext.isRegionSet())
      newiContext.INTERNAL_STORE.remove(kREGION);
    else if (newiContext.isScriptSet())
      newiContext.INTERNAL_STORE.remove(kSCRIPT);
    else if (newiContext.isLanguageSet())
      newiContext.INTERNAL_STORE.remove(kLANGUAGE);
    else
      return null;

    return newiContext;
  }

  /**
   * Finds the string key of an abstract iContext.
   *
   * @return Returns The abstract key, or KEY_CONCRETE if this iContext is not abstract.
   */
  public String getAbstractKey() {
    if( isAbstract())
         return (String)INTERNAL_STORE.get(kLANGUAGE);
    else
      return KEY_CONCRETE;
  }

  /**
   * Checks if the iContext is equal to the compared iContext.
   *
   * @param obj the compared object
   * @return Returns  boolean whether the two iContexts are of the same
   * content.
   */
  public boolean equals(iContext obj) {
    if (obj == null)
      return false;
    // primary identity
    if (this.isAbstract() ) {
      if( this.getAbstractKey().equals( obj.getAbstractKey()))
        return true;
      else
        return false;
    }
    if (obj.isAbstract()) {
       return false;
    }
    Set valueSet = INTERNAL_STORE.keySet();
    if(!(valueSet.containsAll(obj.INTERNAL_STORE.keySet()))){
      return false;
    }
    // Compare all settings for identity

    for (String key :(Set<String>)valueSet){
      // The Vector and Hashtable values stored under the list keys are compared by content with
      // their own equals, so two iContexts with the same variants, sublangs or extensions still
      // compare equal.
      if(!(INTERNAL_STORE.get(key).equals(obj.INTERNAL_STORE.get(key)))){
        return false;
      }
    }

    //compare iContext Extensions
    Iterator i = this.getExtensions();
    String key = "";
    while (i.hasNext()) {
      key = (String)i.next();
      String value1 = this.getExtension(key);
      String value2 = obj.getExtension(key);
      // true if the other iContext has the extension with the same value
      if(value2 == null)
        return false;
      // Extension values are compared ignoring case. The store comparison above has already
      // compared the same table case-sensitively, so an extension that differs only in case still
      // fails at that earlier check.
      if(!value1.equalsIgnoreCase(value2))
        return false;
    }
    return true;
   }

   public boolean equals(String oid) {
     return this.equals(new iContext(oid));
   }

   /**
    * Checks whether language, region, script and first variant of both
    * iContexts match, ignoring case.
    * @param oid
    * @return Returns <code>true</code> if both are equal. <code>false</code> if otherwise.
    */
   public boolean matches(iContext oid) {

     if (!this.getLanguage().equalsIgnoreCase(oid.getLanguage()))
        return false;

     if (!this.getRegion().equalsIgnoreCase(oid.getRegion()))
        return false;

     if(!this.getScript().equalsIgnoreCase(oid.getScript()))
        return false;

     if(!this.getVariant().equalsIgnoreCase(oid.getVariant()))
        return false;

     return true;
   }

   public boolean matches(String gid) {
     return this.matches(new iContext(gid));
   }

  // Allows a top level Neutral check
  public boolean isNeutral() {
    if (!isAbstract())
      return false;
    return this.getAbstractKey().equals (KEY_NEUTRAL_DEFAULT) ;
  }

  // Basic Abstract/root attribute check
  public boolean isUserDefault() {
    if (!isAbstract())
      return false;
    return this.getAbstractKey().equals(KEY_USER_DEFAULT);
  }

  // Basic Abstract/root attribute check
  public boolean isServerDefault() {
    if (!isAbstract())
      return false;
    return this.getAbstractKey().equals(KEY_DEFAULT);
  }

  protected static boolean isAbstractKey(String key) {
    if (key.equalsIgnoreCase(KEY_DEFAULT))
      return true;
    if (key.equalsIgnoreCase(KEY_USER_DEFAULT))
      return true;
    if (key.equalsIgnoreCase(KEY_NEUTRAL_DEFAULT))
      return true;
    return false;
  }

  /**
   * Returns true if this is an abstract ($default, $null or $user) iContext.
   */
  public boolean isAbstract() {
    if (!INTERNAL_STORE.containsKey(kLANGUAGE))
      return false;
    String lang = (String) INTERNAL_STORE.get(kLANGUAGE);
    if(lang.equals(KEY_DEFAULT) ||
       lang.equals(KEY_NEUTRAL_DEFAULT) ||
       lang.equals(KEY_USER_DEFAULT)
       )
      return true;
    else
      return false;
  }

  /**
   * Returns true if this is a root iContext e.g. "".
   */
  public boolean isRoot() {
    if (isAbstract())
      return false;
    if (!isLanguageSet())
      return true;
    // A concrete language that rfc3066 cannot render still counts as root.
    if (getRfc3066().equals(""))
      return true;
    return false;
  }

  /**
   * Returns a string representation of this iContext: the abstract key, or
   * otherwise its language tag.
   *
   * @return A string representation of this object.
   */
  public String toString() {
    if (isAbstract())
      return getAbstractKey();
    LanguageTag tag = LanguageTag.fromIContext(this);
    return tag.toString();
  }

  /**
   * Builds an iContext URN from the set fields, or from the abstract key
   * for abstract iContexts.
   *
   * @return Returns a string representation of this object in a URN iContext format.
   */
  public String toUrnString() {
    StringBuffer out = new StringBuffer();
    out.append("urn:icontext:");

    if( this.isAbstract()) {
      out.append( this.getAbstractKey());
      return out.toString();
    }
    out.append("webMethods");
    if(this.isLanguageSet()) {
      out.append(FIELD_SEPARATOR);
      out.append("lang");
      out.append("=");
      out.append(this.getLanguage());
    }
    if(this.hasSubLangs()) {
      out.append(FIELD_SEPARATOR);
      out.append("sublang");
      out.append("=");
      java.util.Iterator i = this.getSubLangs();
      while (i.hasNext()) {
        out.append((String) i.next());
        if (i.hasNext())
          out.append("-");
      }
   }
   if(this.isScriptSet()) {
      out.append(FIELD_SEPARATOR);
      out.append("script");
      out.append("=");
      out.append(this.getScript());
    }
    if(this.isRegionSet()) {
      out.append(FIELD_SEPARATOR);
      out.append("region");
      out.append("=");
      out.append(this.getRegion());
    }
    if(this.isCurrencySet()) {
      out.append(FIELD_SEPARATOR);
      out.append("currency");
      out.append("=");
      // Only written when a currency is set, so the region default from getCurrency(true) is never
      // used here.
      out.append(this.getCurrency());
    }
    if(this.hasVariants()) {
      out.append(FIELD_SEPARATOR);
      out.append("variant");
      out.append("=");
      java.util.Iterator i = this.getVariants();
      while (i.hasNext()) {
        out.append(i.next());
        if (i.hasNext())
          out.append("-");
      }
    }
    if(this.isCalendarIDSet()) {
      out.append(FIELD_SEPARATOR);
      out.append("calendar");
      out.append("=");
      out.append(this.getCalendarID());
    }
    if(this.isCollatorIDSet()) {
      out.append(FIELD_SEPARATOR);
      out.append("collation");
      out.append("=");
      // getCollatorID builds a collator instance, so writing a URN with a collator set creates a
      // collator each time.
      out.append(this.getCollatorID());
    }
    if(this.isEncodingSet()) {
      out.append(FIELD_SEPARATOR);
      out.append("encoding");
      out.append("=");
      out.append(this.getEncoding());
    }
    if(this.isTimeZoneSet()) {
      out.append(FIELD_SEPARATOR);
      out.append("timezone");
      out.append("=");
      out.append(this.getTimeZoneID());
    }
    if (this.hasExtensions()) {
      // Extensions with the key "JAVA" are kept apart and written under "variant" with a "JAVA"
      // prefix. parseURN strips that prefix, so on the way back they return as variants, not as
      // extensions.
      Vector java = new Vector(); // extensions keyed `JAVA'
      Vector nolinguals = new Vector();
      java.util.Iterator i = this.getExtensions();
      String key;
      String value;
      while (i.hasNext()) {
        key = (String)i.next();
        value = (String)m_Extensions.get(key);
        if(key.equalsIgnoreCase("JAVA"))
          java.add(key + value);
        else if(key.equals(value))
          nolinguals.add(key);
        else
          nolinguals.add(key + value);
      }

      if (nolinguals.size() > 0) {
        out.append(FIELD_SEPARATOR);
        out.append("extension");
        out.append("=");
        i = nolinguals.iterator();
        while (i.hasNext()) {
          out.append((String) i.next());
          if (i.hasNext())
            out.append('-');
        }
      }
      // `JAVA' extensions are written as a separate variant field after the other extensions.
      if (java.size() > 0) {
        out.append(FIELD_SEPARATOR);
        out.append("variant");
        out.append("=");
        i = java.iterator();
        while (i.hasNext()) {
          out.append( (String)i.next());
          if (i.hasNext()) {
            out.append('-');
          }
        }
      }
    }
    return out.toString();
  }
  /**
   * Gets a java.util.Locale from this iContext. This may lose data.
   * @return Returns the Locale representation of this object.
   */
  public Locale getJavaLocale(boolean allowLocaleOnly) {
    return JavaLocale.fromIContext(this, allowLocaleOnly);
  }

  /**
   * Gets an RFC3066 String tag representation of the current iContext.
   * Just leaves this to the RFC3066 class...
   *
   * @return Returns the string ID of the object.
   */
  public String getRfc3066() {
  return rfc3066.fromIContext(this);
  }


  /**
   * Gets an Microsoft Windows CultureInfo-style constructed object.
   *
   * @return Returns the Info object as a String.
   */
  public String getCultureInfo() {
    return wmCultureInfo.fromIContext(this);
  }
  /**
   * Gets a POSIX locale descriptor.
   *
   * @return Returns The POSIX locale descriptor.
   */
  public String getPosix() {
    return wmPosix.fromIContext(this);
  }

  /**
   * Gets a POSIX locale descriptor. The argument is ignored.
   * @param ext
   * @return Returns The POSIX locale descriptor.
   */
  public String getPosix(String ext) {
    return wmPosix.fromIContext(this);
  }


  // Specialized handling of iContext URNs that are encoded as follows.
  // addressScheme ::= "webMethods"
  // filter ::= "lang" | "script" | ...
  // Examples:
  //   - urn:icontext:webMethods:lang=en:script=Latn
  //   - urn:icontext:$user
  private iContext parseURN(String urn) {
    if(urn == null)
      return new iContext();

    // Validate the iContext URN.
    if(!urn.toLowerCase().startsWith("urn:icontext")) return null;

    // Cut the URN prefix
    String locale = urn.substring(11);

    // Parse the colon delimited iContext

    iContext id = new iContext();
    id.reset();

    StringTokenizer tok = new StringTokenizer(locale, FIELD_SEPARATOR);
    String key = "";
    String field = "";
    while( tok.hasMoreTokens()) {
      String token = tok.nextToken();

      int kindex = token.indexOf('=');
      // A token without '=' keeps the field value from the previous token. If that key happens to
      // name an attribute, it is set again with the stale value.
      if( kindex < 0) {
        key = token;
        // A token without '=' may be an abstract key
        if( isAbstractKey(key)) {
          id.setLanguage(key);
          return id;
        }
      } else {
        key = token.substring(0, kindex);
        // Not end of string + '='
        if(token.length() > kindex+1)
          field = token.substring(kindex+1);
        else
          field = "";
      }

      if (key.equalsIgnoreCase(kLANGUAGE))
        id.setLanguage(field);
      else if (key.equalsIgnoreCase(kREGION))
        id.setRegion(field);
      else if (key.equalsIgnoreCase(kSCRIPT))
        id.setScript(field);
      else if (key.equalsIgnoreCase("collation"))
        id.setCollatorID(field);
      else if (key.equalsIgnoreCase(kCALENDAR))
        id.setCalendarID(field);
      else if (key.equalsIgnoreCase(kENCODING))
        id.setEncoding(field);
      else if (key.equalsIgnoreCase("timezone"))
        id.setTimeZone(field);
      else if (key.equalsIgnoreCase(kCURRENCY))
        id.setCurrency(field);
    //Multivalued entities
      else if (key.equalsIgnoreCase("variation")) {
        if( field.indexOf("-") < 0)
          id.addVariant(field);
        else {
          // breakList returns null only for an empty string. An empty string has no '-', so this
          // branch never receives one.
          Iterator j = breakList(field);
          while( j.hasNext())
            id.addVariant((String)j.next());
        }
      }
      else if (key.equalsIgnoreCase("extension")) {
        if( field.indexOf("-") < 0)
          id.addExtension(field,field);
        else {
          Iterator j = breakList(field);
          while( j.hasNext()) {
            String kval = (String) j.next();
            id.addExtension(kval,kval);
          }
        }
      }
      else if (key.equalsIgnoreCase(kVARIANT)) {
        // A field of "JAVAxyz" becomes variant "xyz". This undoes the "JAVA" prefix that
        // toUrnString writes for JAVA extensions, but here the value is stored as a variant, not
        // as an extension.
        if( field.indexOf("-") < 0) {
          // Special exception for Java custom naming
          if(field.startsWith("JAVA"))
            field = field.substring(4);
          id.addVariant(field);
        }
        else {
          Iterator j = breakList(field);
          while( j.hasNext())  {
            String kval = (String) j.next();
            if(kval.startsWith("JAVA"))
              kval = kval.substring(4);
            id.addVariant(kval);
          }
        }
      } else if (key.equalsIgnoreCase("sublang")) {
        if( field.indexOf("-") < 0) {
          id.addSubLang(field);
        } else {
          Iterator j = breakList(field);
          while( j.hasNext())
            id.addSubLang((String)j.next());
        }
      }
    }

    return id;
  }

  private Iterator breakList(String s) {
    if (s == null || s.equals(""))
      return null;

    // Break up Multivalued fields
    StringTokenizer tok = new StringTokenizer(s, "-");
    Vector values = new Vector();

    // StringTokenizer drops empty tokens, so "a--b" yields just a and b.
    while( tok.hasMoreTokens())
      values.add(tok.nextToken());

    return values.iterator();
  }

  private boolean validate(String param, boolean strict) {
    if (param == null)
      return true;
    if (param.length() == 0)
      return true;
    String validatedParam = param.toLowerCase();
    for (int i = 0; i < validatedParam.length(); ++i) {
      // Only '_', '-', a-z and 0-9 are accepted, after lowercasing. In strict mode a character
      // below '/' is also let through, which covers '.', space and most ASCII punctuation.
      // setCalendarID always calls this non-strict.
      if (validatedParam.charAt(i) != SUBFIELD_SEPARATOR.charAt(0) && //prefer brevity over generality
          validatedParam.charAt(i) != '-' &&
          ((validatedParam.charAt(i) < 'a') || (validatedParam.charAt(i) > 'z')) &&
          ((validatedParam.charAt(i) < '0') || (validatedParam.charAt(i) > '9')) &&
          validatedParam.charAt(i) != '-') {
        if (strict) {
          // Strict mode rejects only characters at or above '/' that fell outside the accepted
          // set.
          if (validatedParam.charAt(i) >= '/') {
            return false;
          }
        } else {
          return false;
        }
      }
    }
    return true;
  }

}
