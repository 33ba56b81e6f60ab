package com.wm.g11n.ui;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A support class to provide some additional info about a TimeZone
 *
 */
public class TimeZoneInfo implements Comparator, Comparable {
    /**
     * Acts both as a Comparator over other instances and as a Comparable itself.
     */
    private String name;
    private TimeZone tz;
    private Locale locale;

    /**
     * Hours get an explicit sign and two digits, minutes two digits. "Tokyo" at +9:00 gives "Tokyo
     * [GMT+09:00]", and an offset of 0 gives "+00:00".
     */
    private static final String pattern = "{0} [GMT{2,number,+00;-00}:{3,number,00}]";

    public TimeZoneInfo(String name, TimeZone tz) {
        this(name, tz, java.util.Locale.getDefault());
    }

    public TimeZoneInfo(String name, TimeZone tz, Locale locale) {
        this.name = name;
        this.tz = tz;
        this.locale = locale;
    }

    /**
     * Gets the name portion of the zone
     * @return the name portion of this zone
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the locale used for this TimeZoneInfo
     * @return the locale used for this TimeZoneInfo
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Gets the TimeZone object
     * @return the TimeZone object
     */
    public TimeZone getTimeZone() {
        return tz;
    }

    /**
     * Get the raw offset from GMT, without DST adjustments.
     * @return the offset in milliseconds
     */
    public int getOffset() {
        // With no TimeZone the offset is 0, so such entries sort among zero-offset zones.
        if(tz == null) {
            return 0;
        }

        return tz.getRawOffset();
    }

    public boolean getDaylightTime() {
        if(tz == null) {
            return false;
        }

        return tz.useDaylightTime();
    }

    /**
     * Localized display name of the timezone.
     * @return the name using the default locale.
     */
    public String getDisplayName() {
        return getDisplayName(Locale.getDefault());
    }

    /**
     * Localized display name of the timezone.
     * @param locale the locale to get the name in
     * @return the name using the specified locale.
     */
    public String getDisplayName(Locale locale) {
        if(tz == null) {
            return name;
        }

        return tz.getDisplayName(false,
                                 TimeZone.LONG,
                                 locale);
    }

    /**
     * Localized display string of the timezone for the specified locale, 
     * useful for display purposes.
     * @return the display string using the specified locale.
     */
    public String getDisplayString(Locale locale) {
        if(tz == null) {
            return name;
        }

        Object args[] = new Object[4];

        String cityName = "";
        int slashPos = -1;

        // Text after the first slash of the ID becomes the city, with underscores replaced by
        // spaces: "America/New_York" gives "New York". IDs without a slash, or starting with one,
        // give an empty city.
        if((slashPos= tz.getID().indexOf("/")) > 0) {
            cityName = tz.getID().substring(slashPos+1).replace('_',' ');
        }

        args[0] = cityName;
        args[1] = getDisplayName(locale);
        args[2] = new Integer(getOffsetHoursPortion());
        args[3] = new Integer(getOffsetMinutesPortion());

        return MessageFormat.format(pattern, args);
    }

    /**
     * Gets the hours portion of the time zone offset, i.e. if the
     * timezone is -8:00, this returns -8
     * @return an int with this value
     */
    public int getOffsetHoursPortion() {
        // Integer division truncates toward zero: -28800000 ms gives -8.
        return getOffset() / 3600000;
    }

    /**
     * Gets the minutes portion of the time zone offset, i.e. if the
     * timezone is GMT -3:30, this will return 30
     * @return an int with this value
     */
    public int getOffsetMinutesPortion() {
        // The remainder keeps the offset's sign, -210 % 60 is -30, so the sign is dropped
        // afterwards.
        int minutes = ((getOffset() / 1000) / 60) % 60;

        // fix the sign

        if(minutes < 0) {
            minutes = -minutes;
        }

        return minutes;
    }

    public String getID() {
        if(tz == null) {
            return name;
        } 

        return tz.getID();
    }

    /**
     * Get the name of this timezone together with its GMT offset
     *
     */
    public String toString() {
        if(tz == null) {
            return name;
        }

        Object args[] = new Object[4]; 

        args[0] = name;
        args[2] = new Integer(getOffsetHoursPortion());
        args[3] = new Integer(getOffsetMinutesPortion());

        return MessageFormat.format(pattern, args);
    }

    /**
     * A null zone on this side is never equal to anything. tz2 must not be null.
     */
    public boolean zoneEquals(TimeZone tz2) {

        if(tz == null) {
            return false;
        }

        if(tz.getID().equals(tz2.getID())) {
            return true;
        }

        return false;
    }

    /**
     * Comparator interface. Two TimeZoneInfo objects are ordered by
     * their raw offsets, larger offsets first, and by name when the
     * offsets are equal. Other objects are compared by their string
     * forms.
     *
     * @param o1 the first object to compare
     * @param o2 the second object to compare
     * @return an int indicating their respective order
     */
    public int compare(Object o1, Object o2) {
        // Larger offsets sort first, so +1:00 comes before 0:00, which comes before -5:00. Equal
        // offsets fall back to the name.
        if(o1 instanceof TimeZoneInfo && o2 instanceof TimeZoneInfo) {
            TimeZoneInfo tz1 = (TimeZoneInfo) o1;
            TimeZoneInfo tz2 = (TimeZoneInfo) o2;

            int off1 = tz1.getOffset();
            int off2 = tz2.getOffset();
            
            if(off1 == off2) {
                return tz1.getName().compareTo(tz2.getName());
            }

            if(off1 > off2) {
                return -1;
            } else {
                return 1;
            }
        } else {
            return o1.toString().compareTo(o2.toString());
        }
    }

    public int compareTo(Object o) {
        if(o instanceof TimeZoneInfo) {
            return compare(this, o);
        } else {
            // A non-TimeZoneInfo argument is compared by its string form against this name.
            return getName().compareTo(o.toString());
        }
    }
}
