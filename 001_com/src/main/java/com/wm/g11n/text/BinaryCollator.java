package com.wm.g11n.text;

import com.wm.g11n.util.wmResourceBundleLoader;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Defines a binary sort.
 *
 * <p>
 * This sort has one option, <b>case</b>.
 * </p>
 *
 * <p>
 * Valid property values for this option are:
 * <ul>
 * <li><code>case</code> = <code>sensitive</code></li>
 * <li><code>case</code> = <code>insensitive</code></li>
 * </ul>
 * </p>
 *
 * <p>
 * This class is only instantiated by the wmCollatorFactory getInstance
 * factory method.
 * </p>
 *
 * @see wmCollator
 */
public class BinaryCollator extends wmCollator
{

   /**
    * Written into toString output and reported by getVersion.
    */
   private final int m_Version = 1;
   private final String m_ResName = "com.wm.g11n.resources.BinaryCollatorDisplayNames";

   // Property Identifiers
   public static final String wmCASE = "case";

   // Property Values
   public static final String wmINSENSITIVE = "insensitive";
   public static final String wmSENSITIVE = "sensitive";

   public static final String wmBINARYCOLLATORID = "binary";

   /**
    * Shared by all instances; maps each property identifier to a Vector of its allowed values.
    */
   private static Hashtable m_AvailableProperties;
   static {
      Vector vec = new Vector();
      vec.add(wmINSENSITIVE);
      vec.add(wmSENSITIVE);
      m_AvailableProperties = new Hashtable();
      m_AvailableProperties.put(wmCASE, vec);
   }

   // Instance Variables
   private boolean m_CaseSensitive;
   private Locale m_Locale;

   /**
    * Constructs a Binary collator.
    * <p>
    * The collator will be case sensitive, by default.
    * </p>
    */
   public BinaryCollator()
   {
      super();

      m_CaseSensitive = true;
      // An empty locale, since the locale does not affect binary comparison.
      m_Locale = new Locale("", "");
   }

   /**
    * Returns the display name of this collator in the default locale.
    *
    * @return the internationalized name of this collator in the default
    *		 locale.
    */
   public String getIDDisplayName()
   {
      return getIDDisplayName(Locale.getDefault());
   }

   /**
    * Returns the display name of this collator in the specified locale.
    *
    * @return the internationalized name of this collator
    */
   public String getIDDisplayName(Locale locale)
   {
      return wmResourceBundleLoader.getBundle(m_ResName, locale).getString("DisplayName");
   }

   /**
    *  @return the integer version of this sorting collation
    */
   public int getVersion()
   {
      return m_Version;
   }

   /**
    *  @return an Enumeration of the property identifiers supported by this collator
    */
   public Enumeration getAvailableProperties()
   {
      return m_AvailableProperties.keys();
   }

   /**
    * @return an Enumeration of values for the given property identifier.  Returns null if property is not available.
    * @param propertyID the identifier of the property from which values will be returned
    */
   public Enumeration getAvailableValues(String propertyID)
   {
      Vector vec = (Vector) m_AvailableProperties.get(propertyID);
      return ((vec != null) ? vec.elements() : null);
   }

   /**
    * Returns a localized display name for the given value for this collator.
    *
    * <p>
    * Postconditions:
    * <ul>
    * <li>Returns localized display name for property value</li>
    * </ul>
    * </p>
    *
    * @param  value  property value
    * @return locale-localized name
    *
    * @exception  NullPointerException	if argument is null.
    */
   public String getPropValueDisplayName(String value, Locale locale)
   {
      return wmResourceBundleLoader.getBundle(m_ResName, locale).getString(value);
   }

   /**
    * Compares the two Strings.
    * It informs the caller as to whether the String stored in pStr1 is less than, greater than, or equal to
    * the String stored in pStr2.
    *
    * @return an integer value indicating whether the first String is greater than, less than, or
    *		 identical to the second String.  Returns:
    * <ul>
    *		<li>a negative value : pStr1 < pStr2</li>
    *		<li>0 : pStr1 == pStr2</li>
    *		<li>a positive value : pStr1 > pStr2</li>
    * </ul>
    * @param	pStr1	the first String to compare
    * @param	pStr2	the second String to compare
    */
   public int compare(String pStr1, String pStr2)
   {
      if (m_CaseSensitive) {
         // Compares by UTF-16 code unit values, with no locale rules applied.
         return pStr1.compareTo(pStr2);
      }
      else {
         return pStr1.compareToIgnoreCase(pStr2);
      }
   }

   /**
    * @return an integer value indicating whether the first String is greater than, less than, or
    *		 identical to the second String.  Returns:
    * <ul>
    *		<li>a negative value : source < target</li>
    *		<li>0 : source == target</li>
    *		<li>a positive value : source > target</li>
    * </ul>
    * @param source the source Object to be compared.
    * @param target the target Object to be compared.
    */
   public int compare(Object source, Object target)
   {
      // Throws NullPointerException on a null argument, because toString is called on it directly.
      return compare(source.toString(), target.toString());
   }

   /**
    * Checks whether two strings are equivalent.
    *
    * Postconditions:
    * <ul>
    * <li>Returns true if strings are equivalent with respect to sort
    * options, for example with case in-sensitivity option set,
    * returns true if strings differ only by case, otherwise returns
    * false</li>
    * <li>No changes to the argument strings</li>
    * </ul>
    *
    * @param pStr1 source data
    * @param pStr2 match candidate data
    *
    * @return true	source and target strings are equivalent, false otherwise
    */
   public boolean equals(String pStr1, String pStr2)
   {
      if (!m_CaseSensitive) {
         return pStr1.equalsIgnoreCase(pStr2);
      }
      else {
         return pStr1.equals(pStr2);
      }
   }

   /**
    * Compares the equality of two Objects.  This method is called by HashTable objects.
    *
    * @return a boolean indicating whether the objects are the same.
    *
    * @param	source	the first object to compare.
    * @param	target	the second object to compare
    */
   public boolean equals(Object source, Object target)
   {
      String A = source.toString();
      String B = target.toString();

      // These checks never return true, because source.toString() has already thrown for a null
      // object.
      if ((A == null) || (B == null)) {
         return false;
      }

      if (!m_CaseSensitive) {
         return A.equalsIgnoreCase(B);
      }
      else {
         return A.equals(B);
      }
   }

   /**
    * Returns a wmCollator instance of this type, which conforms to the
    * getDisplayName ID and property definitions returned by toStringNoLocale().
    * This instance is constructed using default locale, i.e. new Locale("","").
    * The use of this method is intended for sorts constructed from the
    * DisplayName portion of the getDisplayName return value, returned from
    * getDisplayName or toString.  This method is implemented in each sort implementation
    * in order to return an instance of that sort implementation.
    *
    * <p>
    * This method is the one used by wmCollatorFactory.getInstance(String) to
    * generate an instance of the appropriate wmCollator, depending on the type
    * parameter.
    * </p>
    *
    * @see #toString
    * @see #toStringNoLocale
    * @see #getDisplayName
    * @exception NullPointerException if method argument is null
    * @exception IllegalArgumentExcpetion  if parsed value of method argument actual value is null or not defined
    */
   public static wmCollator getInstanceImpl(String pStr)
   {
      // Internal reference
      BinaryCollator bc = new BinaryCollator();

      // Check for short form name
      if (pStr.indexOf(";") < 0) {
         // For a short form, any name not containing "insensitive" becomes case sensitive,
         // including unknown names. The case-sensitive substring check means "INSENSITIVE" also
         // yields sensitive.
         if (pStr.indexOf(wmINSENSITIVE) < 0) {
            bc.setProperty(wmCASE, wmSENSITIVE);
         }
         else {
            bc.setProperty(wmCASE, wmINSENSITIVE);
         }
      }
      else {
         // Only the long form is lowercased, so property names and values are matched in
         // lowercase.
         pStr = pStr.toLowerCase();

         // Long form name
         StringTokenizer tokenizer = new StringTokenizer(pStr, ";");
         int token = 0;

         while (tokenizer.hasMoreTokens()) {
            String temp = tokenizer.nextToken();

            // Token 0 must be the type identifier and token 1 is the locale. From token 2 on, each
            // must be name=value, so a bare version number such as "1" in
            // "binary;;1;case=sensitive" throws. StringTokenizer also drops the empty locale
            // field, so the ";;" counts as a single separator.
            switch (token++)
            {
               case 0:
                  if (!temp.equals(wmBINARYCOLLATORID)) {
                     throw new IllegalArgumentException();
                  }
                  break;

               case 1:
                  // Locale is not relevant for binary sort; a key=value field here, as in the
                  // form toStringNoLocale returns, is read as a property.
                  if (temp.indexOf("=") < 0) {
                     break;
                  }

               default:
                  // An unknown property name or value reaches setProperty and throws
                  // IllegalArgumentException.
                  int equals = temp.indexOf("=");
                  if (equals != -1) {
                     // Put property
                     bc.setProperty(temp.substring(0, equals), temp
                           .substring(equals + 1));
                  }
                  else {
                     throw new IllegalArgumentException();
                  }
                  break;
            }
         }
      }

      return bc;
   }

   /**
    * Returns a wmCollator instance of this type, which conforms to the
    * getDisplayName ID and property definitions returned by toStringNoLocale().
    * This instance is constructed using default locale, i.e. new Locale("","").
    * The use of this method is intended for sorts constructed from the
    * DisplayName portion of the getDisplayName return value, returned from
    * getDisplayName or toString.  This method must be implemented in each
    * sort implementation in order to return an instance of that sort implementation.
    *
    * <p>
    * This method is not intended for use directly by non-Mechanism developers.
    * Instead, wmCollatorFactory.getInstance(type) should be used, where the
    * type is the return value of one of the getDisplayName variants that
    * were used to generate the collator.
    * <p>
    *
    * @see #toString
    * @see #toStringNoLocale
    * @see #getDisplayName
    */
   public wmCollator getInstance()
   {
      return new BinaryCollator();
   }

   /**
    * Returns a wmCollator instance of this type, that will generate a sort
    * for a given locale and its characteristics.
    *
    * <p>
    * This method is not intended for use directly by non-Mechanism developers.
    * Instead, wmCollatorFactory.getInstance(type) should be used, where the
    * type is the return value of one of the getDisplayName variants that
    * were used to generate the collator.
    * </p>
    *
    * @see #toString
    * @see #toStringNoLocale
    * @see #getDisplayName
    */
   public wmCollator getInstance(Locale pLocale)
   {
      wmCollator bc = new BinaryCollator();
      bc.setLocale(pLocale);
      return bc;
   }

   /**
    * Returns a wmCollator instance for the type pStr, initialized with
    * the locale parsed from pStr2.
    *
    * <p>
    * This method is the one used by wmCollatorFactory.getInstance(String, String)
    * to generate an instance of the appropriate wmCollator, depending on the
    * type parameter.
    * </p>
    *
    * @see #toString
    * @see #toStringNoLocale
    * @see #getDisplayName
    * @exception NullPointerException if either method argument is null
    */
   public static wmCollator getInstanceImpl(String pStr, String pStr2)
   {
      // Builds the collator through the static single-argument getInstanceImpl.
      wmCollator bc = getInstanceImpl(pStr);
      bc.setLocale(wmCollator.parseLocale(pStr2));
      return bc;
   }

   /**
    * Returns a localized display name for this collator for a given locale and
    * its characteristics.
    *
    * <p>
    * The display name is built from the "displayNamePattern" resource, filled
    * with the collator's display name and the display names of its property values.
    * </p>
    *
    * @see #toString
    * @see #toStringNoLocale
    * @see #getInstance
    * @exception NullPointerException if method argument is null
    */
   public String getDisplayName(Locale pLocale)
   {
      ResourceBundle bundle = wmResourceBundleLoader.getBundle(m_ResName, pLocale);
      StringBuffer properties = new StringBuffer();
      Enumeration keys = this.getAvailableProperties();
      while (keys.hasMoreElements()) {
         String key = (String) keys.nextElement();
         // Property display names are appended with no separator; with only "case", this is a
         // single value.
         properties.append(getPropValueDisplayName(this.getProperty(key), pLocale));
      }
      Object[] args = { getIDDisplayName(pLocale), properties.toString() };
      // Argument {0} receives the collator name and {1} the concatenated property value names.
      return MessageFormat.format(bundle.getString("displayNamePattern"), args);
   }

   /**
    * Returns a string concatenated identifier plus locale/version/property/value
    * also being used to identify the collator.  The locale part is always empty.
    *
    * <p>Example: binary;;1;case=sensitive</p>
    *
    * @see #getInstance
    * @see #isLocaleSensitive
    */
   public String toString()
   {
      StringBuffer pStr = new StringBuffer();
      pStr.append(wmBINARYCOLLATORID);
      pStr.append(";");
      // The empty locale field keeps the four-part layout, for example "binary;;1;case=sensitive".
      pStr.append("");
      pStr.append(";");
      pStr.append(m_Version);
      pStr.append(";");
      pStr.append(wmCASE);
      pStr.append("=");
      pStr.append((m_CaseSensitive ? wmSENSITIVE : wmINSENSITIVE));
      return pStr.toString();
   }

   /**
    * Returns a string concatenated identifier plus property/value
    * also being used to identify the collator.
    *
    * <p>Example: binary;case=sensitive</p>
    *
    * @see #getInstance
    * @see #isLocaleSensitive
    */
   public String toStringNoLocale()
   {
      StringBuffer pStr = new StringBuffer();
      pStr.append(wmBINARYCOLLATORID);
      pStr.append(";");
      pStr.append(wmCASE);
      pStr.append("=");
      pStr.append((m_CaseSensitive ? wmSENSITIVE : wmINSENSITIVE));
      return pStr.toString();
   }

   /**
    * Returns the value of the specified property, as defined in getAvailableProperties.
    *
    * @return value for pStr1
    * @exception IllegalArgumentException if pStr1 is not a property defined in getAvailableProperties
    * @see #getAvailableProperties
    * @see #getAvailableValues
    */
   public String getProperty(String pStr1) throws IllegalArgumentException
   {
      if (pStr1.equals(wmCASE)) {
         return (m_CaseSensitive ? wmSENSITIVE : wmINSENSITIVE);
      }
      else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Sets property identified by pStr1 to value pStr2.
    *
    * @see #getAvailableProperties
    * @see #getAvailableValues
    * @exception NullPointerException if pStr1 is null
    * @exception IllegalArgumentException if pStr1 is not key value defined in getAvailableProperties,
    *            or pStr2 is not one of its values
    */
   public void setProperty(String pStr1, String pStr2) throws IllegalArgumentException
   {
      if (pStr1.equals(wmCASE)) {
         // Values match ignoring case. Anything other than "sensitive" or "insensitive", or any
         // name other than "case", throws.
         if (pStr2.equalsIgnoreCase(wmSENSITIVE)) {
            m_CaseSensitive = true;
            return;
         }
         else {
            if (pStr2.equalsIgnoreCase(wmINSENSITIVE)) {
               m_CaseSensitive = false;
               return;
            }
         }
      }

      throw new IllegalArgumentException();
   }

   /**
    * Returns a wmCollationKey from the specified string.
    *
    * <p>An instance of this wmCollationKey is returned instead of the Collation
    * key derived from a java.text.Collator, so that if no coder/decoder is
    * supplied when getByteArray() or getUnicode() is called on the wmCollationKey,
    * that the last successful coder supplied will be used in conjuction with the
    * wmCollationKey returned from this.</p>
    *
    * @param pStr the string whose Collation Key is to be returned.
    *
    * @return the CollationKey object created from the specified string.
    *
    * @see java.text.CollationKey
    */
   public wmCollationKey getCollationKey(String pStr)
   {
      // Each UTF-16 code unit (case folded as compareToIgnoreCase does when insensitive) becomes
      // three non-zero bytes, and a zero byte ends the key, so keys order as compare does.
      byte[] key = new byte[pStr.length() * 3 + 1];
      for (int i = 0; i < pStr.length(); i++) {
         char c = m_CaseSensitive ? pStr.charAt(i) : Character.toLowerCase(Character.toUpperCase(pStr.charAt(i)));
         key[3 * i] = (byte) ((c >>> 14) + 1);
         key[3 * i + 1] = (byte) (((c >>> 7) & 0x7F) + 1);
         key[3 * i + 2] = (byte) ((c & 0x7F) + 1);
      }

      return new wmCollationKey(new com.ibm.icu.text.CollationKey(pStr, key));
   }

   /**
    *  Indicates whether this collator is locale sensitive.
    *
    *  @return returns true if the algorithm or properties for the collator depend on the locale, otherwise false.
    */
   public boolean isLocaleSensitive()
   {
      return false;
   }

   /**
    *  @return a new Locale that represents the locale with which this collator instance was initialized.
    *  The Locale may not be the actual locale using during comparison (if it is referenced by a supplied
    *  dictionary)
    */
   public Locale getLocale()
   {
      return m_Locale;
   }

   /**
    * Sets the locale for this collator, possibly overriding a previously specified locale.
    * Note:  for this particular collator, the locale does not affect comparison.
    *
    * @param  pLocale  the updated locale for this collator
    */
   public void setLocale(Locale pLocale)
   {
      m_Locale = pLocale;
   }

   /**
    *  Returns this collator type as a unique identifier string.  Value is used as such identifier
    *  when the collator is registered with the wmCollatorFactory
    *
    *   @return the unique identifier type for the collator.
    */
   public String getType()
   {
      return wmBINARYCOLLATORID;
   }

   /**
    *  Returns the identifier string used to distinguish this collator from other collators of the same type
    *
    */
   public String getID()
   {
      // The ID is the current case value, so it is "sensitive" or "insensitive".
      return getProperty(wmCASE);
   }

}
