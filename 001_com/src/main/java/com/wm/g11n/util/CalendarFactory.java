package com.wm.g11n.util;

import com.ibm.icu.util.BuddhistCalendar;
import com.ibm.icu.util.ChineseCalendar;
import com.ibm.icu.util.HebrewCalendar;
import com.ibm.icu.util.IslamicCalendar;
import com.ibm.icu.util.JapaneseCalendar;
import com.wm.g11n.ui.DEBUG;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility for returning calendar instances.  This class wraps the actual
 * instantiation of the calendar object behind a single class, hiding the
 * differences between the Java and ICU calendar APIs.
 */
public class CalendarFactory {
    
    public static final String JAVA_CALENDAR = "Java"; 
    public static final String GREGORIAN_CALENDAR = "Gregorian";
    public static final String HEBREW_CALENDAR = "Hebrew";
    public static final String BUDDHIST_CALENDAR = "Buddhist";
    public static final String CHINESE_CALENDAR = "Chinese";
    public static final String JAPANESE_CALENDAR = "Japanese";
    public static final String ISLAMIC_CALENDAR = "Islamic";
    
    private static final String DEFAULT_CALENDAR;
    static {
        DEFAULT_CALENDAR = JAVA_CALENDAR;
    }
    
    /**
     * Maps each calendar ID to the class name that serves as its fallback display name; its keys
     * are also the set of valid IDs.
     */
    protected static Hashtable displayNames = new Hashtable();
    
    static {
        displayNames.put(JAVA_CALENDAR, "java.util.GregorianCalendar");
        displayNames.put(GREGORIAN_CALENDAR, "com.ibm.icu.util.GregorianCalendar");
        displayNames.put(HEBREW_CALENDAR, "com.ibm.icu.util.HebrewCalendar");
        displayNames.put(BUDDHIST_CALENDAR, "com.ibm.icu.util.BuddhistCalendar");
        displayNames.put(CHINESE_CALENDAR, "com.ibm.icu.util.ChineseCalendar");
        displayNames.put(JAPANESE_CALENDAR, "com.ibm.icu.util.JapaneseCalendar");
        displayNames.put(ISLAMIC_CALENDAR, "com.ibm.icu.util.IslamicCalendar");
    }
    
    private CalendarFactory() {
        // make the factory impossible to instantiate
    }
    
    /**
     * Returns a Java Calendar instance.  The calendarID is currently ignored
     * and the default Java calendar is returned.
     */
    public static Calendar getInstance(String calendarID) {
        // TODO: use the calendarID to select the right calendar type
        return GregorianCalendar.getInstance();
    }
    
    /**
     * Returns an Iterator over the available calendar ids.
     */
    public static Iterator getAvailable() {
        // Order follows Hashtable key order, not declaration order.
        return displayNames.keySet().iterator();
    }
    
    /**
     * Returns true if the calendarID is supported.
     */
    public static boolean isValidID(String calendarID) {
    	return displayNames.containsKey(calendarID);
    }
    
    /**
     * Returns a localized display name for the given calendar ID. The display names
     * are resource strings which can be found through a resource bundle if available.
     * Otherwise the stock name is returned. 
     */
    public static String getDisplayName(String calendarID, Locale userLocale) {
        // first, try to return a localized name if possible
        try {
            // Any failure, such as a missing bundle or missing key, falls through to the stock
            // name below.
            return wmResourceBundle.getBundle("com.wm.g11n.resources.CalendarDisplayNames", userLocale).getString(calendarID);
        } catch (Exception ex) {
            // if calendarID name not found a localized name
            if (displayNames.containsKey(calendarID)) {
                // Falls back to the class name for a known ID; for an unknown ID the ID itself is
                // returned.
                return (String)displayNames.get(calendarID);
            }
        }
        // fall back to returning the name passed in
        return calendarID;
    }

    /* 
     * ICU4J only methods.  Hides the copying of a locale into a 
     * TimeZone & ICU Locale.  The default iContext when using ICU4J 
     * calendars is the java default timezone & locale
     */
     
    /**
     * Returns an ICU4J Calendar used for the given ID using the system
     * time zone and locale.
     */
    public static com.ibm.icu.util.Calendar getICUInstance(String calendarID) 
                throws java.lang.InstantiationException {
        if (displayNames.containsKey(calendarID)) {
            // Known IDs use the default locale and time zone; unknown IDs get an ICU Gregorian
            // calendar built without an explicit zone or locale.
            return getICUInstance(calendarID, Locale.getDefault(), TimeZone.getDefault());
        } else {
            return com.ibm.icu.util.GregorianCalendar.getInstance();
        } 
    }
    
    /**
     * Returns an ICU4J Calendar instance for the specified calendar id.
     * Calendars for the following ids are currently supported: gregorian, 
     * buddhist, islamic, chinese, hebrew, and japanese.  If the given
     * id is not recognized, then the default calendar is returned.  
     */
    public static com.ibm.icu.util.Calendar getICUInstance(String calendarID, 
                Locale userLocale, TimeZone userTimeZone) throws java.lang.InstantiationException {
            
        if (displayNames.containsKey(calendarID)) {
            // The Java time zone is carried over to ICU by its ID, so both resolve the same zone
            // name.
            com.ibm.icu.util.TimeZone tz = 
                com.ibm.icu.util.TimeZone.getTimeZone(userTimeZone.getID());
            if (calendarID.equals(BUDDHIST_CALENDAR)) {
                return new BuddhistCalendar(tz, userLocale);
            } else if (calendarID.equals(ISLAMIC_CALENDAR)) {
                return new IslamicCalendar(tz, userLocale);
            } else if (calendarID.equals(CHINESE_CALENDAR)) {
                return new ChineseCalendar(tz, userLocale);
            } else if (calendarID.equals(HEBREW_CALENDAR)){
                return new HebrewCalendar(tz, userLocale);
            } else if (calendarID.equals(JAPANESE_CALENDAR)){
                return new JapaneseCalendar(tz, userLocale);
            } else {
                // Gregorian and Java ids both get an ICU Gregorian calendar here
                return com.ibm.icu.util.GregorianCalendar.getInstance(tz, userLocale);
            }
        } else {
            // An unknown ID is logged and answered with a Gregorian calendar instead of an
            // exception.
            DEBUG.println("CalendarFactory: unrecognized id="+calendarID, 10);
            return com.ibm.icu.util.GregorianCalendar.getInstance();
        }
    }
    
    public static String getDefaultCalendarID() {
        return DEFAULT_CALENDAR;
    }
}
