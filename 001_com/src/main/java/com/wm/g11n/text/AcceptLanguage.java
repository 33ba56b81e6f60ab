package com.wm.g11n.text;

import com.wm.g11n.util.iContext;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The wmAcceptLanguage class processes Accept-Language headers.
 *
 */
public class AcceptLanguage
{

   /**
    * Private constructor for the class, since all methods are static.
    */
   private AcceptLanguage()
   {

   }

   /**
    * Returns an iContext object representing the passed Accept-Language header.
    *
    * @param acceptLanguage the Accept-Language header to parse. If null or an empty string, then
    *        "i-default" is used.
    *
    * @return an iContext object representing the highest prioritized language of the passed
    *         Accept-Language header.
    */
   public static iContext getIContext(String acceptLanguage)
   {
      return new iContext(getLanguage(acceptLanguage));
   }

   /**
    * Returns a locale language parsed from the passed Accept-Language header.
    *
    * @param acceptLanguage the Accept-Language header to parse. If null or an empty string, then
    *        "i-default" is used.
    *
    * @return the highest prioritized locale language parsed from the passed Accept-Language header.
    */
   public static String getLanguage(String acceptLanguage)
   {
      TreeMap prioritizedLocales;
      String highestPrioritizedLocale;

      prioritizedLocales = processAcceptLanguage(acceptLanguage);
      // The map is never empty here: a null or empty header becomes "i-default;q=0.0", and any
      // other non-empty string yields at least one token, so firstKey cannot throw
      // NoSuchElementException. A header of only commas, such as ",", has no tokens and does leave
      // the map empty.
      highestPrioritizedLocale = (String) prioritizedLocales.get(prioritizedLocales.firstKey());

      return highestPrioritizedLocale;
   } // end of getLanguage

   /**
    * Returns an array of locale languages, which are prioritized by their decending order,
    * parsed from the passed Accept-Language header.
    *
    * @param acceptLanguage the Accept-Language header to parse. If null or an empty string, then
    *        "i-default" is used.
    *
    * @return an array of locale languages, which are prioritized by their decending order,
    *         parsed from the passed Accept-Language header.
    */
   public static String[] getLanguages(String acceptLanguage)
   {
      Vector locales = new Vector();
      TreeMap prioritizedLocales = processAcceptLanguage(acceptLanguage);
      // Keys iterate in descending q-value order because of reverseStringComparator, so the array
      // is highest priority first.
      Iterator iter = prioritizedLocales.keySet().iterator();

      while (iter.hasNext()) {
         locales.add((String) prioritizedLocales.get(iter.next()));
      }

      return (String[]) locales.toArray(new String[locales.size()]);
   } // end of getLanguages

   /**
    * Returns a locale parsed from the passed Accept-Language header.
    *
    * @param acceptLanguage the Accept-Language header to parse. If null or an empty string, then
    *        "i-default" is used.
    *
    * @return the highest prioritized locale parsed from the passed Accept-Language header.
    */
   public static Locale getLocale(String acceptLanguage)
   {
      TreeMap prioritizedLocales = processAcceptLanguage(acceptLanguage);
      iContext icontext = new iContext((String) prioritizedLocales.get(prioritizedLocales
            .firstKey()));

      return icontext.getJavaLocale(true);
   } // end of getLocale

   /**
    * Returns an array of locales, which are prioritized by their decending order, parsed from the
    * passed Accept-Language header.
    *
    * @param acceptLanguage the Accept-Language header to parse. If null or an empty string, then
    *        "i-default" is used.
    *
    * @return an array of locales, which are prioritized by their decending order, parsed from the
    *         passed Accept-Language header.
    */
   public static Locale[] getLocales(String acceptLanguage)
   {
      Vector locales = new Vector();
      TreeMap prioritizedLocales = processAcceptLanguage(acceptLanguage);
      Iterator iter = prioritizedLocales.keySet().iterator();

      while (iter.hasNext()) {
         iContext icontext = new iContext((String) prioritizedLocales.get(iter.next()));
         locales.add(icontext.getJavaLocale(true));
      }

      return (Locale[]) locales.toArray(new Locale[locales.size()]);
   } // end of getLocales

   /**
    * Processes the passed String of Accept-Language header tokens into a sorted TreeMap of
    * Accept-Language header language names keyed against the Accept-Language header q-value. Sorted
    * on q-value in descending order.
    *
    * @param values the String of Accept-Language header tokens from the browser to process.
    *
    * @return the sorted TreeMap of Accept-Language header language names keyed against the
    *         Accept-Language header q-value. If values parameter is empty or null, the header
    *         "i-default;q=0.0" is processed instead.
    */
   private static TreeMap processAcceptLanguage(String values)
   {
      String acceptLanguage;
      // Keys are q-value strings compared as text, not as numbers; "1.0" sorts before "0.8" only
      // because both follow the same digit layout. Two languages with the same q-value get
      // distinct keys, and the earlier one sorts first.
      TreeMap acceptLanguageMap = new TreeMap(new reverseStringComparator());
      StringTokenizer tokens, values_tokens;
      String locale = new String();
      String qvalue = new String();

      // Null and empty input both fall back to "i-default" with q=0.0, so callers always get at
      // least one entry.
      if (values == null) {
         values = "i-default;q=0.0";
      }

      if (values.equals("")) {
         values = "i-default;q=0.0";
      }

      values_tokens = new StringTokenizer(values, ",");
      if (values_tokens.countTokens() > 0) {
         while (values_tokens.hasMoreTokens()) {
            // Loop through each object and process them

            acceptLanguage = values_tokens.nextToken().trim();
            // An index of 0 (a token starting with ";") is treated as having no q-value, so the
            // whole token, semicolon included, becomes the locale.
            int index = acceptLanguage.indexOf(";");

            if (index > 0) { // See if q-value is specified
               locale = acceptLanguage.substring(0, index).trim();
               // Only the first 'q' after the semicolon and the first '=' in the token are examined,
               // so "en;q=0.5" yields "0.5", while "en;q =0.5" fails the adjacency test and falls
               // back to "1.0".
               int q_index = acceptLanguage.indexOf("q", index);
               int e_index = acceptLanguage.indexOf("=");

               // Process out the q-value
               if ((q_index >= 0) && (e_index == (q_index + 1))) {
                  qvalue = acceptLanguage.substring(e_index + 1).trim();
               }
               else { // No valid q-value, use the maximum of 1.0
                  qvalue = "1.0";
               }
            }
            else { // No q-value given, use the maximum of 1.0
               locale = acceptLanguage;
               qvalue = "1.0";
            }

            // The count of remaining tokens is appended to the q-value, so tokens with the same
            // q-value keep distinct keys and "fr,de" yields "fr" before "de".
            acceptLanguageMap.put(qvalue + " " + (char) values_tokens.countTokens(), locale);
         }

      }
      return acceptLanguageMap;

   } // end of processAcceptLanguage

   /**
    * Used to sort the TreeMap containing locale q-values from the client browser.
    */
   private static class reverseStringComparator implements Comparator
   {
      // Purpose is to reverse order of sort

      public reverseStringComparator()
      {
         // Default constructor

      }

      /**
       * Inverts String.compareTo so the TreeMap holds the largest q-value string first, for
       * example "1.0" before "0.5".
       */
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
       * Any two instances are interchangeable, since the comparator holds no state.
       */
      public boolean equals(Object o)
      {
         if (o instanceof reverseStringComparator) {
            return true;
         }

         return false;
      }
   }

}
