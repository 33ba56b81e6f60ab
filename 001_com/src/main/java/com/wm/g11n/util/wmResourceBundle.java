/*
 * Wraps another ResourceBundle and answers lookups from it. The wrapper keeps its own settable
 * parent, which ResourceBundle searches when the wrapped bundle lacks a key. getKeys joins the
 * wrapped bundle's keys with the parent's through the inner enumeration, dropping parent keys
 * already given. The locale reported by getLocale stays null until setLocale_ derives it from a
 * bundle name.
 */
package com.wm.g11n.util;

import java.util.Locale;

/**
 * A simple resource bundle wrapper.
 * Takes a <code>ResourceBundle</code> object as input argument and delegates
 * the lookups of the getString (getObject) method to it.
 */

public class wmResourceBundle extends java.util.ResourceBundle {
    /**
     * Delegate for every lookup; the constructor stores it as given, and getKeys and
     * handleGetObject call it without a null check.
     */
    java.util.ResourceBundle m_WrappedBundle;
    java.util.Locale m_Locale;


    /**
     * Constructs a <code>wmResourceBundle</code> with a ResourceBundle object.
     *
     * @param bundle ResourceBundle object
     *
     */

    public wmResourceBundle(java.util.ResourceBundle bundle) {
        m_WrappedBundle = bundle;
    }

    /**
      * Overrides ResourceBundle.getKeys() to return a union of keys in class
      * without duplicates 
      * 
      * @return Enumeration of the values in the parent bundle and the current.
      */
     public java.util.Enumeration getKeys() {
         // The parent's keys are only added when a parent has been set through setParent_;
         // otherwise only the wrapped bundle's keys are enumerated.
         return new ResourceBundleEnumeration(m_WrappedBundle.getKeys(),
                                                (this.parent != null ? this.parent.getKeys():null));
     }


     /**
      * Reads the locale from the part of oName after baseName and one separator, split on
      * underscores into language, country and variant. For example, baseName "msgs" and oName
      * "msgs_fr_CA" give "fr_CA", so language "fr" and country "CA". Equal lengths give an empty
      * locale, and a shorter oName throws IllegalArgumentException.
      */
     public void setLocale_(String baseName,String oName) {
         if (baseName.length() == oName.length())
             m_Locale = new Locale("",""); 
         else if (baseName.length() < oName.length()) {
             // The +1 skips the separator; with "msgs_de_DE_EURO" the variant keeps everything
             // after the second underscore, "EURO".
             String str = oName.substring(baseName.length()+1);

             int i = str.indexOf('_');
             if (i == -1) {
                 m_Locale = new Locale(str,"","");
             } else {
                 String language = str.substring(0,i);
                 str = str.substring(i+1);
                 i = str.indexOf('_');
                 if (i == -1) {
                     m_Locale = new Locale(language,str,"");
                 }
                 else {
                     String country= str.substring(0,i);
                     String variant= str.substring(i+1);
                     m_Locale = new Locale(language,country,variant);                    
                 }
             }
         }
         else
             throw new IllegalArgumentException();
     }

     public java.util.Locale getLocale() {
         return m_Locale;
     }

     /**
      * Returns true when the given object is not the current parent, comparing by reference.
      */
     public boolean isParentFound(Object parent) {
        if (this.parent != parent) return true;
        return false;
     }

     public boolean isParentNull() {
        if (this.parent == null) return true;
        return false;
     }

     public void setParent_(java.util.ResourceBundle parent)
     {
        this.parent = parent;
     }

     protected Object handleGetObject(String key)
     {
         try {
             // Both concrete bundle types are asked only for their own table, so their own parent
             // chain is not searched here.
             if (m_WrappedBundle instanceof java.util.ListResourceBundle) {                 
                 return ((java.util.ListResourceBundle) (m_WrappedBundle)).handleGetObject(key);
             }
             else if (m_WrappedBundle instanceof java.util.PropertyResourceBundle) {
                 return ((java.util.PropertyResourceBundle) (m_WrappedBundle)).handleGetObject(key);
             }
             else {
                return m_WrappedBundle.getObject(key);
             }
         } catch(java.util.MissingResourceException e) {
             return null;
         }
     }
     
     /**
      * Enumeration that joins two enumerations.  Enumerates the values
      * gotten from the first enumeration and then the values from
      * the second that were not already returned.
      */    
     public class ResourceBundleEnumeration implements java.util.Enumeration {
         java.util.Enumeration m_mainEnuration = null;
         /**
          * Holds only keys taken from the main enumeration; parent keys are checked against it but
          * never added.
          */
         java.util.HashSet set;
         java.util.Enumeration m_parentEnumeration = null;
         Object next = null;

         ResourceBundleEnumeration(java.util.Enumeration mainEnumeration,java.util.Enumeration parentEnumeration) {
             m_mainEnuration = mainEnumeration;
             m_parentEnumeration = parentEnumeration;
             set        = new java.util.HashSet();
         }
         
         /**
          * One element is read ahead into next, so repeated calls without nextElement return the
          * same element. A parent key already seen is skipped by resetting next to null and
          * reading on.
          */
         public boolean hasMoreElements() {
             if (next == null) {
                 if ( m_mainEnuration.hasMoreElements() ) {
                     next = m_mainEnuration.nextElement();
                     set.add(next);
                 } else if ( m_parentEnumeration != null ) {
                     while ( next == null && m_parentEnumeration.hasMoreElements() ) {
                         next = m_parentEnumeration.nextElement();
                         if (set.contains(next))
                             next = null;
                     }
                }
            }
            return (next != null);
        }

         /**
          * Clears the read-ahead slot so the following hasMoreElements call fetches a fresh
          * element.
          */
         public Object nextElement() {
             if ( hasMoreElements() ) {
                 Object obj = next;
                 next = null;
                 return obj;
             } else {
                 throw new java.util.NoSuchElementException();
            }
        }    

     }
}
