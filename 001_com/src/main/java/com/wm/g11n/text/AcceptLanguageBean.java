package com.wm.g11n.text;

import com.wm.g11n.util.iContext;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * wmAcceptLanguage bean processes Accept-Language headers.
 *
 */
public class AcceptLanguageBean implements Serializable
{
   // Constants
   private static final String PROP_ACCEPTLANG_PROPERTY = "AcceptLanguage";

   // TreeMap of q-values-to-language codes
   private TreeMap userLocale;

   private PropertyChangeSupport propertySupport;

   public AcceptLanguageBean()
   {
      // Keyed by q-value string in descending order; languages sharing a q-value keep distinct
      // keys, the earlier one parsed sorting first.
      userLocale = new TreeMap(new reverseStringComparator());
      propertySupport = new PropertyChangeSupport(this);
   } // end of constructor

   /**
    * Returns an iContext object representing the highest prioritized Accept-Language.
    *
    * @return an iContext object representing the highest prioritized Accept-Language stored in the bean.
    */
   public iContext getIContext()
   {
      return new iContext(getUserLocale());
   }

   /**
    * Returns the highest prioritized Accept-Language code stored in the bean.
    *
    * @return the highest prioritized Accept-Language code stored in the bean.
    */
   public String getUserLocale()
   {
      // Throws NoSuchElementException if setUserLocale has not yet been called, because the
      // constructor leaves the map empty.
      return (String) userLocale.get(userLocale.firstKey());
   } // end of getUserLocale

   /**
    * Returns an array of Accept-Language codes, which are prioritized by their decending order, stored
    * in the bean.
    *
    * @return an array containing the Accept-Language codes stored in the bean, which are prioritized
    *         by their decending order.
    */
   public String[] getUserLocales()
   {
      Vector userLocales = new Vector();
      Iterator iter = userLocale.keySet().iterator();

      while (iter.hasNext()) {
         userLocales.add((String) userLocale.get(iter.next()));
      }

      return (String[]) userLocales.toArray(new String[userLocales.size()]);
   } // end of getUserLocales

   /**
    * Returns the highest prioritized Locale stored in the bean.
    *
    * @return the highest prioritized Locale stored in the bean.
    */
   public Locale getLocale()
   {
      iContext icontext = new iContext((String) userLocale.get(userLocale.firstKey()));

      return icontext.getJavaLocale(true);
   } // end of getLocale

   /**
    * Returns an array of Locales, which are prioritized by their decending order, stored in the bean.
    *
    * @return an array containing the Locales stored in the bean, which are prioritized by their
    *         decending order.
    */
   public Locale[] getLocales()
   {
      Vector locales = new Vector();
      Iterator iter = userLocale.keySet().iterator();

      while (iter.hasNext()) {
         iContext icontext = new iContext((String) userLocale.get(iter.next()));
         locales.add(icontext.getJavaLocale(true));
      }

      return (Locale[]) locales.toArray(new Locale[locales.size()]);
   } // end of getLocales

   /**
    * Sets the Accept-Language header of the client in the bean.
    *
    * @param values the Accept-Language header of the client.
    */
   public void setUserLocale(String values)
   {
      // Copied before clearing so listeners receive the previous contents as the old value.
      TreeMap oldUserLocale = new TreeMap(userLocale);

      userLocale.clear();

      String locale = new String();
      String qvalue = new String();

      // Unlike AcceptLanguage, an empty string is not replaced by the default; it produces no
      // tokens, leaves the map empty, and later getters that call firstKey then throw.
      if (values == null) {
         values = "i-default;q=0.0";
      }

      String acceptLanguage;
      StringTokenizer values_pullout = new StringTokenizer(values, ",");
      if (values_pullout.countTokens() > 0) {

         while (values_pullout.hasMoreTokens()) {
            // Loop through each accept-language string
            // (which can be plural)and process
            // them

            acceptLanguage = values_pullout.nextToken().trim();

            int index = acceptLanguage.indexOf(";");
            if (index > 0) {
               // See if q-value is specified
               locale = acceptLanguage.substring(0, index).trim();
               // The first '=' must directly follow the first 'q' after the ';'; otherwise the
               // q-value defaults to "1.0".
               int q_index = acceptLanguage.indexOf("q", index);
               int e_index = acceptLanguage.indexOf("=");

               // Process out the q-value
               if ((q_index >= 0) && (e_index == (q_index + 1))) {
                  qvalue = acceptLanguage.substring(e_index + 1).trim();
               }
               else {
                  // No valid q-value, use the maximum of 1.0
                  qvalue = "1.0";
               }
            }
            else {
               locale = acceptLanguage;
               qvalue = "1.0";
            }

            // The count of remaining tokens is appended to the q-value, so tokens with the same
            // q-value keep distinct keys and "fr,de" yields "fr" before "de".
            userLocale.put(qvalue + " " + (char) values_pullout.countTokens(), locale);
         }
      }

      // The new value is the live map itself, so a listener that holds onto it sees later changes
      // too. PropertyChangeSupport fires no event when old and new are equal by equals, so an
      // unchanged header notifies nobody.
      propertySupport.firePropertyChange(PROP_ACCEPTLANG_PROPERTY, oldUserLocale, userLocale);
   } // end of setUserLocale

   public void addPropertyChangeListener(PropertyChangeListener listener)
   {
      propertySupport.addPropertyChangeListener(listener);
   }

   public void removePropertyChangeListener(PropertyChangeListener listener)
   {
      propertySupport.removePropertyChangeListener(listener);
   }

   /**
    * Used to sort the TreeMap containing locale q-values from the client browser.
    */
   private class reverseStringComparator implements Comparator
   {

      // Purpose is to reverse order of sort

      public reverseStringComparator()
      {
         // Empty constructor
      }

      public int compare(Object a, Object b) throws ClassCastException
      {
         String A = (String) a;
         String B = (String) b;

         int comparison = A.compareTo(B);
         if (comparison == 0) {
            return 0;
         }

         if (comparison < 0) {
            // Reverse sign for this compare since we want descending order
            return 1;
         }

         return -1;
      }

      /**
       * Returning false makes even the same instance unequal to itself.
       */
      public boolean equals(Object o)
      {
         return false;
      }

   } // end of reverseStringComparator class

} // end of AcceptLanguageBean Class
