/*
 * Formats dates as text and parses text back into dates for a locale, using patterns taken from
 * the locale's DateFormat styles or from the resource bundle held in nxlRB, which the static
 * initializer loads once and every bundle-based method shares. Parsers try a sequence of
 * SimpleDateFormat instances through processString, which parses strictly and insists that the
 * whole text is consumed. A result that is null or fails checkForAbsurdities is handed to
 * performPerverseParse. That method pulls the digit runs out of the text and assigns them to
 * fields in an order looked up in the bundle by the getYearMonthDayOrder result.
 * calculateDatePattern normalises a locale's short pattern and serves both the formatting methods
 * and the first parse attempts.
 */
package com.wm.g11n.text;

import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.util.CalendarFactory;
import com.wm.g11n.util.wmResourceBundleLoader;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class DateUtils
{
    /**
     * Bundle that supplies the invariant GMT and ISO 8601 patterns, the fallback pattern, the
     * invariantGmtPatternsNXL array and the field-order arrays keyed by the date-order numbers;
     * any missing key makes getString or getObject throw MissingResourceException at the call.
     */
    protected static ResourceBundle nxlRB;
    /**
     * OKAY and the three *_ERROR codes are returned by checkForAbsurdities, and NULL_ERROR marks a
     * null date; getYearMonthDayOrder also returns OKAY (0) when no order matches.
     */
    public static final int OKAY = 0;
    public static final int MONTH_ERROR = 1;
    public static final int DAY_ERROR = 2;
    public static final int YEAR_ERROR = 3;
    public static final int NULL_ERROR = -1;
    /**
     * Returned by getYearMonthDayOrder; performPerverseParse turns the value into a string such as
     * "1" and uses it as a bundle key.
     */
    public static final int YMD_PATTERN = 1;
    public static final int MDY_PATTERN = 2;
    public static final int DMY_PATTERN = 3;

    static {
        // Loaded once when the class initialises; a failure here surfaces as
        // ExceptionInInitializerError at the first use of the class, so no method can run without
        // the bundle.
        try {
            nxlRB = wmResourceBundleLoader.getBundle(
                "com.wm.g11n.resources.DateUtilsNXLMessages");

        }
        catch(MissingResourceException mre) {

            // Rethrown with the bundle's base name as the class name, keeping the original message
            // and key.
            throw new MissingResourceException(mre.getLocalizedMessage(), 
            "com.wm.g11n.resources.DateUtilsNXLMessages",
            mre.getKey());
        }
    }

    /**
     * Rewrites the locale's SHORT date pattern, or SHORT date plus LONG time pattern when
     * includeTime is set, into a 24-hour form: 'h' becomes 'H', 'a' is dropped, at most two 'M'
     * letters are kept in total, and a run of up to three 'y' letters is widened. For example,
     * M/d/yy becomes M/d/yyyy.
     */
    public static String calculateDatePattern(
        Locale locale, boolean includeTime)
    {
        // A null locale is replaced by the root locale (empty language and country), a rule every
        // locale-taking method here repeats.
        if (locale == null) locale = new Locale("", "");

        SimpleDateFormat sds;
        if (includeTime)
            sds =
                (SimpleDateFormat) DateFormat.getDateTimeInstance(
                    DateFormat.SHORT,
                    DateFormat.LONG,
                    locale);
        else
            sds =
                (SimpleDateFormat) DateFormat.getDateInstance(
                    DateFormat.SHORT,
                    locale);

        final StringBuffer sb = new StringBuffer();

        // The source pattern is scanned one character at a time; quoted literals get no special
        // handling, so letters inside quotes are rewritten like any other letter.
        String s = sds.toPattern();
        int nYearDigits = 0;
        int nMonthDigits = 0;
        char c;
        boolean fYr = false;
        boolean tzPresent = false;
        for (int i = 0; i < s.length(); i++)
        {
            c = s.charAt(i);
            switch (c)
            {
                case 'y' :
                    fYr = true;
                    nYearDigits++;
                    sb.append(c);
                    break;
                // The 12-hour letter becomes the 24-hour letter, which is why the AM/PM marker is
                // dropped below.
                case 'h' :
                    sb.append('H');
                    break;
                case 'M' :
                    {
                        // Only the first two 'M' letters of the whole pattern are appended, so MMM
                        // or MMMM becomes MM and month names turn into numbers.
                        if (++nMonthDigits < 3)
                        {
                            sb.append(c);
                            break;
                        }
                        break;
                    }
                case 'a' :
                    break;
                case 'z' :
                case 'Z' :
                    tzPresent = true;
                    sb.append(c);
                    // falls through to default
                default :
                    // A year run that ends before another character gets "yy" added before that
                    // character, so yy/MM/dd becomes yyyy/MM/dd; runs of four or more letters are
                    // left as they are.
                    if (fYr && !(nYearDigits > 3))
                    {
                        sb.append("yy");
                        sb.append(
                            c);
                    } else
                        sb.append(c);
                    fYr = false;
                    break;
            }
        }
        // A year run at the very end is padded until it has four letters; for yy, nYearDigits goes
        // 2→3→4, adding two letters.
        if (fYr && !(nYearDigits > 3))
        {
            while (nYearDigits++ < 4)
                sb.append('y');
        }
        // Only a pattern with time gets a zone; a date-only pattern stays without one.
        if (!tzPresent && includeTime) {
            sb.append("z");
        }

        return sb.toString();
    }

    public static String getLocalizedPattern(Locale locale)
    {
        if (locale == null) locale = new Locale("", "");

        final SimpleDateFormat sds =
            (SimpleDateFormat) DateFormat.getDateInstance(
                DateFormat.SHORT,
                locale);
        // The instance is only a carrier for the locale's symbols: the computed pattern is applied
        // and returned with its letters rendered in the locale's localized pattern characters.
        sds.applyPattern(calculateDatePattern(locale, false));
        return sds.toLocalizedPattern();
    }
    public static String getLocalizedPatternWithTime(Locale locale)
    {
        if (locale == null) locale = new Locale("", "");

        final SimpleDateFormat sds =
            (SimpleDateFormat)DateFormat.getDateTimeInstance(
            DateFormat.SHORT,
            DateFormat.SHORT,
            locale);
            // Same as getLocalizedPattern but with the time part, including the zone letter that
            // calculateDatePattern adds when the pattern has none.
            sds.applyPattern(calculateDatePattern(locale, true));
        return sds.toLocalizedPattern();
    }

    public static String getGmtDateString(Date date)
    {
        if (date == null)
        {
            return null;
        }
        // The zone is set explicitly to GMT and the root locale is used, so the output is the same
        // whatever the JVM's default zone and locale are.
        final TimeZone tzGMT = TimeZone.getTimeZone("GMT");
        final Date localDate =
            date;

        SimpleDateFormat sdf =
            new SimpleDateFormat(
                nxlRB.getString("invariantGmtDatePatternNXL"),
                new Locale("", ""));
        sdf.setTimeZone(tzGMT);
        return sdf.format(localDate);
    }

    public static String getGmtDateTimeString(Date date)
    {
        if (date == null)
        {
            return null;
        }
        final TimeZone tzGMT = TimeZone.getTimeZone("GMT");
        final Date localDate =
            date;

        SimpleDateFormat sdf =
            new SimpleDateFormat(
                nxlRB.getString("invariantGmtDateTimePatternNXL"),
                new Locale("", ""));
        sdf.setTimeZone(tzGMT);
        return sdf.format(localDate);
    }

    /**
     * Writes the date in GMT using the ISO 8601 pattern from the bundle; get8601Date reads the
     * same pattern back.
     */
    public static String get8601String(Date date)
    {
        if (date == null)
        {
            return null;
        }
        final TimeZone tzGMT = TimeZone.getTimeZone("GMT");
        final Date localDate =
            date;

        SimpleDateFormat sdf =
            new SimpleDateFormat(
                nxlRB.getString("iso8601DatePatternNXL"),
                new Locale("", ""));
        sdf.setTimeZone(tzGMT);
        return sdf.format(localDate);
    }
    public static String getStringFromDate(Date date, Locale locale)
    {
        if (date == null)
            return null;

        if (locale == null) locale = new Locale("", "");

        // The pattern has no time part and no zone is set, so the date is formatted in the JVM
        // default zone.
        String format = calculateDatePattern(locale, false);
        SimpleDateFormat fmt = new SimpleDateFormat(format, locale);
        
        String s = fmt.format(date);

        return s;
    }

    public static String getShortLocalizedDateString(
        Date date,
        Locale locale)
    {
        if (date == null)
            return null;

        if (locale == null) locale = new Locale("", "");
        DateFormat fmt =
            DateFormat.getDateInstance(DateFormat.SHORT, locale);
        return fmt.format(date);
    }
    public static String getMediumLocalizedDateString(
        Date date,
        Locale locale)
    {
        if (date == null)
            return null;

        if (locale == null) locale = new Locale("", "");
        DateFormat fmt =
            DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        return fmt.format(date);
    }
    public static String getLocalizedStringUsingPattern(
        Date date,
        Locale locale,
        String pattern)
    {
        if (date == null)
            return null;

        if (locale == null) locale = new Locale("", "");
        // A null or empty pattern falls back to the bundle's fallback_date_string_ymd pattern.
        if (pattern == null || pattern.length() == 0)
            pattern = nxlRB.getString("fallback_date_string_ymd");
        SimpleDateFormat fmt = new SimpleDateFormat(pattern, locale);
        fmt.setTimeZone(TimeZone.getDefault());
        return fmt.format(date);
    }
    

    /**
     * Returns null for null or empty text. Each attempt's ParseException is caught, as is one from
     * the final fallback, so input that cannot be parsed also yields null.
     */
    public static Date getDateFromString(String s, Locale locale)
        throws ParseException
    {
        if (s == null || s.length() == 0)
            return null;
        TimeZone tz = TimeZone.getTimeZone("GMT");
        if (locale == null) locale = new Locale("", "");
        SimpleDateFormat sdf;
        int ct = 0;
        Date dt = null;
        // Up to four formatters are tried in order, all in GMT: the computed pattern with time,
        // SHORT date, MEDIUM date and finally an empty pattern. The loop stops at the first one
        // that parses the whole text.
        do
        {
            ct++;
            switch (ct)
            {
                case 1 :
                    {
                        sdf =
                            new SimpleDateFormat(
                                calculateDatePattern(locale, true),
                                locale);
                        sdf.setTimeZone(tz);
                        break;
                    }
                case 2 :
                    {
                        sdf =
                            (SimpleDateFormat) DateFormat.getDateInstance(
                                DateFormat.SHORT,
                                locale);
                        sdf.setTimeZone(tz);
                        break;
                    }
                case 3 :
                    {
                        sdf =
                            (SimpleDateFormat) DateFormat.getDateInstance(
                                DateFormat.MEDIUM,
                                locale);
                        sdf.setTimeZone(tz);
                        break;
                    }
                default :
                    {
                        sdf = new SimpleDateFormat("", locale);
                        sdf.setTimeZone(tz);
                        break;
                    }
            }
            try
            {
                dt = processString(s, sdf);
            } catch (ParseException e)
            {
                dt = null;
            }
        } while (dt == null && ct < 4);
        // A null result or an implausible date, for example year 99 read literally by a yyyy
        // pattern, goes to the digit-run parser, which maps 99 through the two-digit-year window.
        if (DateUtils.checkForAbsurdities(dt) != DateUtils.OKAY)
        {
            try
            {
                dt = performPerverseParse(s, locale);
            } catch (ParseException e)
            {
                dt = null;
            }
        }
        return dt;
    }
    /**
     * Unlike getDateFromString, parses in the JVM default zone, and each formatter is tried again
     * in UTC only when the default-zone attempt fails; a zone written in the text takes over from
     * the formatter's zone in either case.
     */
    public static Date getDateTimeFromString(String s, Locale locale)
        throws ParseException
    {
        TimeZone tz = TimeZone.getDefault();
        TimeZone tz_us = TimeZone.getTimeZone("UTC");

        if (s == null || s.length() == 0)
            return null;
        if (locale == null) locale = new Locale("", "");
        Date dt = null;
        int dateStyle = 0;
        int timeStyle = 0;

        // The first stage walks all sixteen date-style and time-style pairs, SHORT through FULL
        // for each, and leaves both loops at the first success.
        for (dateStyle = 0; dateStyle < 4; dateStyle++)
        {
            for (timeStyle = 0; timeStyle < 4; timeStyle++)
            {
                int dStyle = 0;
                int tStyle = 0;
                switch (dateStyle)
                {
                    case 0 :
                        dStyle = DateFormat.SHORT;
                        break;
                    case 1 :
                        dStyle = DateFormat.MEDIUM;
                        break;
                    case 2 :
                        dStyle = DateFormat.LONG;
                        break;
                    default :
                        dStyle = DateFormat.FULL;
                }
                switch (timeStyle)
                {
                    case 0 :
                        tStyle = DateFormat.SHORT;
                        break;
                    case 1 :
                        tStyle = DateFormat.MEDIUM;
                        break;
                    case 2 :
                        tStyle = DateFormat.LONG;
                        break;
                    default :
                        tStyle = DateFormat.FULL;
                        break;
                }
                SimpleDateFormat sdf =
                    (SimpleDateFormat) DateFormat.getDateTimeInstance(
                        dStyle,
                        tStyle,
                        locale);
                sdf.setTimeZone(tz);
                if (dt == null)
                    try
                    {
                        dt = processString(s, sdf);
                    } catch (ParseException e)
                    {
                        dt = null;
                    }
                if (dt == null)
                {
                    sdf.setTimeZone(tz_us);
                    try
                    {
                        dt = processString(s, sdf);
                    } catch (ParseException e)
                    {
                        dt = null;
                    }
                }
                if (dt != null)
                    break;
            }
            if (dt != null)
                break;
        }
        // The second stage tries date-only and then time-only formats for each style; each try
        // block breaks out only when processString returned without throwing, which means a date
        // was produced.
        if (dt == null)
        {
            int df_style;

            for (df_style = 0; df_style < 4; df_style++)
            {
                int style;
                switch (df_style)
                {
                    case 0 :
                        style = DateFormat.SHORT;
                        break;
                    case 1 :
                        style = DateFormat.MEDIUM;
                        break;
                    case 2 :
                        style = DateFormat.LONG;
                        break;
                    default :
                        style = DateFormat.FULL;
                        break;
                }
                SimpleDateFormat sdf =
                    (SimpleDateFormat) DateFormat.getDateInstance(
                        style,
                        locale);
                sdf.setTimeZone(tz);
                try
                {
                    dt = processString(s, sdf);
                    break;
                } catch (ParseException e)
                {
                    dt = null;
                }
                if (dt == null)
                {
                    sdf.setTimeZone(tz_us);
                    try
                    {
                        dt = processString(s, sdf);
                        break;
                    } catch (ParseException e)
                    {
                        dt = null;
                    }
                }
                // A time-only match gives that time on the epoch day, because SimpleDateFormat
                // fills unparsed fields from the epoch.
                if (dt == null)
                {
                    sdf =
                        (SimpleDateFormat) DateFormat.getTimeInstance(
                            style,
                            locale);
                    sdf.setTimeZone(tz);
                    try
                    {
                        dt = processString(s, sdf);
                        break;
                    } catch (ParseException e)
                    {
                        dt = null;
                    }
                    if (dt == null)
                    {
                        sdf.setTimeZone(tz_us);
                        try
                        {
                            dt = processString(s, sdf);
                            break;
                        } catch (ParseException e)
                        {
                            dt = null;
                        }
                    }
                }
            }
        }
        // The third stage tries the normalised locale pattern with time, then the fixed
        // root-locale pattern yyyy-MM-dd HH:mm:ss z, and then an empty pattern, each in the
        // default zone and then in UTC.
        if (dt == null)
        {
            SimpleDateFormat sdp =
                new SimpleDateFormat(
                    calculateDatePattern(locale, true),
                    locale);
            try
            {
                sdp.setTimeZone(tz);
                dt = processString(s, sdp);
            } catch (ParseException e)
            {
                dt = null;
            }
            if (dt == null)
                try
                {
                    sdp.setTimeZone(tz_us);
                    dt = processString(s, sdp);
                } catch (ParseException e)
                {
                    dt = null;
                }
        }
        if (dt == null)
        {
             SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", new Locale("", ""));
            try
            {
                sdf.setTimeZone(tz);
                dt = processString(s, sdf);
            } catch (ParseException e)
            {
                dt = null;
            }
            if (dt == null)
            {
                try
                {
                    sdf.setTimeZone(tz_us);
                    dt = processString(s, sdf);
                } catch (ParseException e)
                {
                    dt = null;
                }
            }
        }
        if (dt == null)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("", locale);
            try
            {
                sdf.setTimeZone(tz);
                dt = processString(s, sdf);
            } catch (ParseException e)
            {
                dt = null;
            }
            if (dt == null)
            {
                try
                {
                    sdf.setTimeZone(tz_us);
                    dt = processString(s, sdf);
                } catch (ParseException e)
                {
                    dt = null;
                }
            }
        }
        // As in getDateFromString, a null or implausible result is replaced by the digit-run
        // parse, or by null if that fails.
        if (DateUtils.checkForAbsurdities(dt) != DateUtils.OKAY)
        {
            try
            {
                dt = performPerverseParse(s, locale);
            } catch (ParseException e)
            {
                dt = null;
            }
        }
        return dt;
    }

    /**
     * Finds the order of year, month and day from the first index of 'y', 'M' and 'd' in the
     * locale's SHORT pattern; dd.MM.yy gives d=0, M=3, y=6, so DMY_PATTERN.
     */
    public static int getYearMonthDayOrder(Locale locale)
    {
        SimpleDateFormat sdf =
            (SimpleDateFormat) DateFormat.getDateInstance(
                DateFormat.SHORT,
                locale);
        String fmt = sdf.toPattern();
        int year_pivot = fmt.indexOf('y');
        int month_pivot = fmt.indexOf('M');
        int day_pivot = fmt.indexOf('d');
        // indexOf returns -1 for a missing letter, which places that field first in the
        // comparisons.
        if (year_pivot < month_pivot && month_pivot < day_pivot)
            return YMD_PATTERN;
        if (month_pivot < day_pivot && day_pivot < year_pivot)
            return MDY_PATTERN;
        if (day_pivot < month_pivot && month_pivot < year_pivot)
            return DMY_PATTERN;
        // No recognised order yields 0, and performPerverseParse then looks up the bundle key "0".
        return OKAY;
    }

    // Last-resort parse: picks the numbers out of the text and assigns them
    // to date fields in the order given by the resource bundle for the locale.
    private static Date performPerverseParse(String s,  Locale locale)
                                      throws ParseException
    {
        // Maps field names taken from the bundle array to Integer values; the code below reads the
        // keys year, month, day, hour, minute, sec and msec.
        final Hashtable table = new Hashtable();
        if (s == null)
            throw new ParseException(s, -1);
        if (locale == null) locale = new Locale("", "");
        s = s.trim();
        // The bundle array names the fields in the order the digit runs are assigned; its length
        // caps how many runs are read.
        int uXdiomDateOrder = getYearMonthDayOrder(locale);
        final String[] tweak =
            (String[]) nxlRB.getObject(Integer.toString(uXdiomDateOrder));
        final int nParts = tweak.length;
        // A month name found in the text sets the month and is removed before the digits are
        // scanned.
        int[] MQ = getMonthValue(s, locale);
        boolean fMonthSet = false;
        if (MQ[0] != -1)
        {
            table.put("month", new Integer(MQ[0]));
            fMonthSet = true;
            // The characters from MQ[1] up to, but not including, MQ[2] are replaced by one space,
            // so digits on either side of the name stay separate runs.
            StringBuffer sb = new StringBuffer(s);
            sb.delete(MQ[1], MQ[2]);
            sb.insert(MQ[1], ' ');
            s = sb.toString();
        }
        // A detected zone with the same raw offset as the default is swapped for the default zone,
        // whose daylight-saving rules then apply.
        TimeZone tz = detectTimeZone(s, locale);
        if (tz.getRawOffset() ==
            TimeZone.getDefault().getRawOffset()) {
            tz = TimeZone.getDefault();
        }
        // Everything from "GMT" on is dropped so that offset digits such as +05 are not read as
        // date fields.
        int nix = s.indexOf("GMT");
        if (nix >= 0)
            s = s.substring(0, nix);
        GregorianCalendar greg = new GregorianCalendar();
        greg.setTimeZone(tz);
        // Scans for runs of digits; each run is closed by the first non-digit after it.
        boolean fInNumber = false;
        int start_number_index = 0;
        int seq = 0;
        StringCharacterIterator sci = new StringCharacterIterator(s);
        char c = sci.first();
        while (c != StringCharacterIterator.DONE)
        {
            if (Character.isDigit(c))
            {
                if (!fInNumber)
                {
                    fInNumber = true;
                    start_number_index = sci.getIndex();
                }
            } else
            {
                if (fInNumber)
                {
                    fInNumber = false;
                    // A run longer than six digits is rejected before Integer.parseInt can
                    // overflow on it.
                    if ((sci.getIndex()-start_number_index) > 6) {
                            throw new ParseException(s, sci.getIndex());
                        }
                    int number;
                    try
                    {
                        number = Integer.parseInt(s.substring(start_number_index, sci.getIndex()));
                    } catch (NumberFormatException nfe)
                    {
                        throw new ParseException(s, sci.getIndex());
                    }
                    // Each run takes the next field name; when that name is month and the month
                    // already came from a name, the name after it is used instead.
                    String aken = tweak[seq++];
                    if (aken.equalsIgnoreCase("month") && fMonthSet)
                        aken = tweak[seq++];
                    table.put(aken, new Integer(number));
                    if (seq >= nParts)
                            break;
                }
            }
            c = sci.next();
        }
        // A run that reaches the end of the text has no closing non-digit, so it is handled here
        // with the iterator's end index.
        if (fInNumber && !(seq >= nParts))
        {
            {
                if ((sci.getIndex()-start_number_index) > 6) throw new ParseException(s, sci.getIndex());
                int nYear;
                try
                {
                    nYear =
                        Integer.parseInt(
                            s.substring(start_number_index, sci.getEndIndex()));
                } catch (NumberFormatException nfe)
                {
                    throw new ParseException(s, sci.getIndex());
                }
                String sdd = tweak[seq++];
                if (sdd.equalsIgnoreCase("month") && fMonthSet)
                    sdd = tweak[seq++];
                table.put(sdd, new Integer(nYear));
            }
        }
        // Fewer than three fields, with no month name to make up the count, cannot give a full
        // date.
        if (seq < 3 && !fMonthSet)
            throw new ParseException(s, 0);
        Integer nYear = (Integer) table.get("year");
        if (nYear == null) throw new ParseException(s, 0);
        int iyear = nYear.intValue();
        // Two-digit years are placed by the formatter's two-digit-year start: with a start year of
        // 1950, 49 gives 1949−1950<0 and so 2049, and 50 gives 1950. Years from 100 to 9999 are
        // used as written.
        if (iyear < 100)
        {
            if (iyear < 0) throw new ParseException(s, 0);
            SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy/MM/dd", locale);
            Date start = sdf.get2DigitYearStart();
            Calendar cal = sdf.getCalendar();
            cal.setTime(start);
            if ((iyear+1900)-cal.get(Calendar.YEAR) < 0)
                iyear += 2000;
            else
                iyear += 1900;
        }
        else
            if (iyear > 9999) throw new ParseException(s, 0);
        Integer nMonth = (Integer) table.get("month");
        if (nMonth == null) throw new ParseException(s, 0);
        int imonth = nMonth.intValue();
        // The month becomes zero-based for Calendar and is checked against the calendar's highest
        // month index.
        --imonth;
        if (imonth > greg.getActualMaximum(Calendar.MONTH))
            throw new ParseException(s, 0);
        Integer nDay = (Integer) table.get("day");
        if (nDay == null) throw new ParseException(s, 0);
        int iday = nDay.intValue();
        // The day is checked against the maximum of the parsed month.
        greg.set(iyear, imonth, 1);
        // The maximum comes from the first day of the parsed month, so day 29 of a 28-day February
        // is rejected.
        if (iday > greg.getActualMaximum(Calendar.DATE))
            throw new ParseException(s, 0);
        int ihours = 0;
        if (table.containsKey("hour"))
        {
            ihours = ((Integer) table.get("hour")).intValue();
            // Hour 24 passes this check; the lenient calendar below then rolls it to hour 0 of the
            // next day.
            if (ihours > 24)
                throw new ParseException(s, 0);
            // Hours 1..11 move into the afternoon when the locale's PM marker appears anywhere in
            // the text, and 12 with the AM marker becomes 0. For example, "3" with "PM" gives 15.
            if (ihours < 13 && ihours > 0)
            {
                String[] cs = new DateFormatSymbols(locale).getAmPmStrings();
                if (cs.length > 1 && cs[1].length() > 0 && s.indexOf(cs[1]) != -1)
                {
                    if (ihours < 12) ihours += 12;
                }
                else if (ihours == 12 && cs.length > 0 && cs[0].length() > 0
                         && s.indexOf(cs[0]) != -1)
                    ihours = 0;
            }
        }
        int imins = 0;
        if (table.containsKey("minute"))
        {
            imins = ((Integer) table.get("minute")).intValue();
            // Minutes and seconds must lie in 0..59; msec is range-checked below but is not passed
            // to the six-argument set.
            if (imins > 59 || imins < 0)
                throw new ParseException(s, 0);
        }
        int isecs = 0;
        if (table.containsKey("sec"))
        {
            isecs = ((Integer) table.get("sec")).intValue();
            if (isecs > 59 || isecs < 0)
                throw new ParseException(s, 0);
        }
        int imsecs = 0;
        if (table.containsKey("msec"))
        {
            imsecs = ((Integer) table.get("msec")).intValue();
            if (imsecs > 999)
                throw new ParseException(s, 0);
        }
        // Fields are set in the detected zone, and the calendar's default lenience carries any
        // overflow into the next field.
        greg.set(iyear, imonth, iday, ihours, imins, isecs);
        return greg.getTime();
    }

    /**
     * Returns a zone named in the text: an explicit GMT+/GMT- offset is preferred, then any of the
     * locale's zone strings, and otherwise the default zone.
     */
    private static TimeZone detectTimeZone(String aSeek, Locale locale) {
       String s = aSeek;
        // The text is uppercased while the zone strings are not, so only zone strings with no
        // lowercase letters can match.
        s = s.trim().toUpperCase(locale);
        int start_number_index;
        // Everything from the GMT+ or GMT- marker to the end becomes the zone ID, so any trailing
        // text is part of the ID, and TimeZone returns GMT for an ID it cannot read.
        if ((start_number_index = s.indexOf("GMT+")) == -1) start_number_index = s.indexOf("GMT-");
        if (start_number_index != -1)
        {
            String tzn = s.substring(start_number_index);
            return TimeZone.getTimeZone(tzn);
        }
        else
        {
         TimeZone tz = null;
        
            String[][] ts = (new DateFormatSymbols(locale)).getZoneStrings();
            row_iteration_loop:  
                for (int ix = 0; ix < ts.length; ix++) 
                {
                    String[] row = ts[ix];
                    for (int i = 0; i < row.length; i++)
                    {
                        // A match must start after index 0, so a zone string at the very start of
                        // the text is ignored.
                        if (s.lastIndexOf(row[i]) > 0)
                        {
                            tz = TimeZone.getTimeZone(row[i]);
                            // TimeZone.getTimeZone returns GMT for names it does not know, so a
                            // GMT result for any string other than GMT or UTC is treated as
                            // unknown and the default zone is used.
                            if (tz.getID().equals("GMT")) { 
                                if (row[i].compareToIgnoreCase("GMT") == 0) { 
                                    // explicit GMT is kept
                                }
                                else if (row[i].compareToIgnoreCase("UTC") == 0) { 
                                    // explicit UTC is kept
                                }
                                else {
                                    // unknown name resolved to GMT
                                    tz = TimeZone.getDefault();
                                }
                            }
                            break row_iteration_loop;
                        }
                    }
                }
            if (tz == null) tz = TimeZone.getDefault();
            return tz;
        }
        
    }

		/**
		 * Replaces the first month name found, full or short, by its 1-based number padded with
		 * spaces; if "March" is found first, it becomes " 3 ". Matching is case-sensitive, and
		 * months are tried from first to last.
		 */
		public static String replaceMonthWithValue(String aSeek, Locale locale) {
     DateFormatSymbols dfs = new DateFormatSymbols(locale);
     String s = aSeek;
     final String[] months = dfs.getMonths();
     final String[] shorts = dfs.getShortMonths();
     StringBuffer replace = new StringBuffer(s);
     int jc = -1;
     global_iteration_loop:  
         for (int i = 0; i < months.length; i++) 
         {
             // The loop ends at the first empty full name, which is where DateFormatSymbols pads
             // the month array.
             if (months[i].length() == 0) break global_iteration_loop;
             if (months[i] == null) break global_iteration_loop;
             // The full name is tried before the short one so that a short form inside the full
             // name does not leave the name's trailing letters behind.
             if ((jc = s.indexOf(months[i])) >= 0) {
                 replace.delete(jc, jc + months[i].length());
                 replace.insert(jc, ' ');
                 // The three inserts at the same index build the text in reverse: the space, then
                 // the number before it, then a leading space.
                 replace.insert(jc, i + 1);
                 replace.insert(jc, ' ');
                 s = replace.toString();
                 break global_iteration_loop;
             }
             jc = -1;
             if ((jc = s.indexOf(shorts[i])) >= 0) {
                 replace.delete(jc, jc + shorts[i].length());
                 replace.insert(jc, ' ');
                 replace.insert(jc, i + 1);
                 replace.insert(jc, ' ');
                 s = replace.toString();
                 break global_iteration_loop;
             }    
         }
         return s;
}
    
		/**
		 * Returns {month, start, end}, with a 1-based month and an end index that includes the
		 * name's last character, for the first name found searching from the last month back to
		 * the first; with no match, month and end stay -1 and start is reset to -1.
		 */
		public static int[] getMonthValue(String aSeek, Locale locale) {
      DateFormatSymbols dfs = new DateFormatSymbols(locale);
      final String[] months = dfs.getMonths();
      final String[] shorts = dfs.getShortMonths();
      final int[] retval = new int[] { -1, -1, -1 };
      boolean fShortMonth = false;
                // numeric short month names are not searched for
                try { 
                    // When the first short month name is the number 1, short names are numeric and
                    // searching for them would match digits of the date itself, such as the 1 in
                    // 15.
                    fShortMonth = Integer.parseInt(shorts[0]) == 1;
                }
                catch (NumberFormatException nfe) {
                    fShortMonth = false;
                }
                for (int i = months.length - 1; i >= 0; i--) 
                {
                    // An empty full name, such as the trailing thirteenth slot in
                    // DateFormatSymbols, is skipped.
                    if (months[i].length() == 0) continue;
                    if (months[i] == null) break;
                    // Each failed indexOf writes -1 into retval[1]; only a match returns early,
                    // with all three slots set.
                    if ((retval[1] = aSeek.indexOf(months[i])) >= 0) {
                        retval[0] = i + 1;
                        retval[2] = retval[1] + months[i].length() - 1;
                        return retval;
                    }
                    if (! fShortMonth)
                    if ((retval[1] = aSeek.indexOf(shorts[i])) >= 0) {
                        retval[0] = i + 1;
                        retval[2] = retval[1] + shorts[i].length() - 1;
                        return retval;
                    }    
                }
                retval[1] = -1;     
                return retval;
}
    
		/**
		 * Compares the whole text against each full and short month name, ignoring case, and
		 * returns the 1-based month, or -1 when nothing matches.
		 */
		public static Integer getMonthFromName(String aSeek, Locale locale) {
        DateFormatSymbols dfs = new DateFormatSymbols(locale);
        final String[] months = dfs.getMonths();
        final String[] shorts = dfs.getShortMonths();
        for (int i = 0; i < months.length; i++) 
        {
            if (months[i].equalsIgnoreCase(aSeek)) return new Integer(i + 1);
            if (shorts[i].equalsIgnoreCase(aSeek)) return new Integer(i + 1);
        }
        return new Integer(-1);
    }

    

    /**
     * Strict parse that must consume all of the text; a stray word after an otherwise valid date
     * throws, with the index where parsing stopped.
     */
    private static Date processString(String s, SimpleDateFormat sdf_arg)
                               throws ParseException
    {
        SimpleDateFormat sdf = sdf_arg;
        if (s == null || s.length() == 0)
            return null;
        if (sdf == null)
            return null;
        ParsePosition pp = new ParsePosition(0);
        // Lenience is switched off on the caller's formatter itself, so it stays strict after this
        // call.
        sdf.setLenient(false);
        Date date = sdf.parse(s, pp);
        // A failed parse leaves the position at 0 and returns null, and both cases throw here.
        if (pp.getIndex() == 0 || date == null)
        {
            throw new ParseException(s, pp.getIndex());
        }
        if (pp.getIndex() < s.length()) {
            throw new ParseException(s, pp.getIndex());
        }
        return date;
    }

    /**
     * Checks a parsed date in the default zone; the first failing test decides the code, and year
     * below 100 comes first because strict yyyy patterns read 99 as year 99.
     */
    private static int checkForAbsurdities(Date d)
    {
        if (d == null)
            return NULL_ERROR;

        GregorianCalendar greg = new GregorianCalendar();
        greg.setTime(d);
        int iyear = greg.get(Calendar.YEAR);
        int imonth = greg.get(Calendar.MONTH);
        int iday = greg.get(Calendar.DAY_OF_MONTH);
        int iretval = OKAY;
        if (iyear < 100)
        {
            iretval = YEAR_ERROR;
        } else if (imonth > 12)
        {
            iretval = MONTH_ERROR;
        } else if (!(iday <= 31 && iday <= greg.getActualMaximum(Calendar.DATE)))
        {
            // Reached when the day exceeds 31 or the month's actual maximum.
            iretval = DAY_ERROR;
        } else if (imonth > greg.getActualMaximum(Calendar.MONTH))
        {
            iretval = MONTH_ERROR;
        }
        return iretval;
    }

    /**
     * Tries each pattern of the bundle's invariantGmtPatternsNXL array in order, in GMT with the
     * root locale, first strictly and then leniently.
     */
    public static Date getGmtDate(String aSeek) throws ParseException
    {
        final String dpat = "invariantGmtPatternsNXL";

        Date date = null;
        ParsePosition pos = null;

        if (aSeek == null)
            throw new ParseException(aSeek, -1);
        String dateStr = aSeek.trim();
        final String[] dfmts = nxlRB.getStringArray(dpat);

        TimeZone tzGMT = TimeZone.getTimeZone("GMT");
        for (int i = 0; i < dfmts.length; i++)
        {
            DEBUG.println("trying pattern " + dfmts[i]);
            SimpleDateFormat sdf = new SimpleDateFormat(dfmts[i], new Locale("", ""));
            sdf.setTimeZone(tzGMT);
            sdf.setLenient(false);
            pos = new ParsePosition(0);
            date = sdf.parse(dateStr, pos);
            // ParsePosition's error index stays -1 on success, and trailing text after a match is
            // accepted here, unlike in processString.
            if (pos.getErrorIndex() == -1) break;
            DEBUG.println("non-lenient " + pos.getErrorIndex());
            pos = new ParsePosition(0);
            // The lenient retry uses a fresh position so the strict attempt's error index does not
            // carry over.
            sdf.setLenient(true);
            date = sdf.parse(dateStr, pos);
            if (pos.getErrorIndex() == -1) break;
            if (date != null) break;
            DEBUG.println("Lenient parse " + pos.getErrorIndex());
        }
        // With no match, the error index reported is the one from the last pattern tried.
        if (date == null)
        {
            DEBUG.println("DateUtils: getGmtDate: parse error: " + dateStr + " " + pos.getErrorIndex());
            throw new ParseException("", pos.getErrorIndex());
        }
        return date;
    }

    /**
     * Reads year-month-day split on '-'. Without a 'T' the time is cleared to midnight GMT, while
     * with a 'T' the time after it is not parsed and the current time of day is kept.
     */
    public static Date parseIso8601Date(String d)
    {
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));

        if (d == null)
            return null;
        if (d.indexOf('T') < 0)
        {
            // Calendar.HOUR_OF_DAY is the 24-hour field, so this clears the time to midnight.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }
        int year, month, day;
        // Fewer than three dash-separated parts give null; a part that is not a number throws
        // NumberFormatException instead.
        StringTokenizer tk = new StringTokenizer(d, "-", false);
        if (tk.countTokens() < 3)
        {
            return null;
        }
        year = Integer.parseInt(tk.nextToken());
        month = Integer.parseInt(tk.nextToken());
        // The day is read with 'T' added as a delimiter, so a time part after T is cut off.
        day = Integer.parseInt(tk.nextToken("-T"));
        if (month < 1 || month > 12)
            return null;
        --month;
        // Setting day 1 first stops today's day number, such as 31, from spilling into the next
        // month before the month's maximum is checked.
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        // A day beyond the month's length, such as 30 in month 2, gives null rather than rolling
        // over.
        if (cal.getActualMaximum(Calendar.DATE) < day)
            return null;
        cal.set(Calendar.DATE, day);
        return cal.getTime();
    }

    /**
     * Parses with the bundle's ISO 8601 pattern in GMT; trailing text after a strict match is
     * accepted.
     */
    public static Date get8601Date(String aSeek) throws ParseException
    {
        if (aSeek == null)
            throw new ParseException(aSeek, -1);
        String dateStr = aSeek.trim();

        TimeZone tzGMT = TimeZone.getTimeZone("GMT");
        SimpleDateFormat sdf = new SimpleDateFormat(nxlRB.getString("iso8601DatePatternNXL"), new Locale("", ""));
        sdf.setTimeZone(tzGMT);
        ParsePosition pos = new ParsePosition(0);
        sdf.setLenient(false);
        Date date = sdf.parse(dateStr, pos);
        // A failed strict parse leaves the index at 0, and the lenient retry starts again from
        // that same position.
        if (pos.getIndex() == 0)
        {
            sdf.setLenient(true);
            date = sdf.parse(dateStr, pos);
            if (date == null)
                throw new ParseException("", pos.getErrorIndex());
        }
        return date;
    }

    /**
     * Uses the same pattern as getGmtDateString but sets no zone, so the text shows the date in
     * the JVM default zone.
     */
    public static String badGetGmtDateString(Date date)
    {
        return
            new SimpleDateFormat(
                nxlRB.getString("invariantGmtDatePatternNXL"),
                new Locale("", "")).format(date);
    }
    
    public static String[] getTZNames(int nTimeOffset)
    {
        // The offset is in whole hours and must lie in -25..25.
        if (nTimeOffset > 25 || nTimeOffset < -25) throw new IllegalArgumentException();
        // The hours are converted to milliseconds, for example 5 → 18,000,000, and the call
        // returns the IDs of every zone with that raw offset.
        return TimeZone.getAvailableIDs(nTimeOffset * 60 * 60 * 1000);
    }
    
   
    /**
     * Takes a Calendar weekday number, 1 for Sunday up to 7 for Saturday, and returns the locale's
     * full weekday name; a null locale uses the default locale here, not the root locale.
     */
    public static String getLocalDayName(int day, Locale locale)
    {
        if (day < 1 || day > 7) throw new IllegalArgumentException();
        if (locale == null) locale = Locale.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", locale);
        Calendar tmp = GregorianCalendar.getInstance();
        tmp.setTime(new Date());
        // Rolling the date wraps within the current month without changing the month; every month
        // holds all seven weekdays, so the loop ends.
        while(tmp.get(Calendar.DAY_OF_WEEK) != day) {
            tmp.roll(Calendar.DATE, true);
        }
        return sdf.format(tmp.getTime());
}
    
    /**
     * Returns fixed English three-letter names for Calendar weekday constants, independent of
     * locale; any other value throws IllegalArgumentException.
     */
    public static String getLDMLDayName(int day)
    {
        switch (day) {
            case Calendar.SUNDAY:
                return "Sun";
            case Calendar.MONDAY:
                return "Mon";
            case Calendar.TUESDAY:
                return "Tue";
            case Calendar.WEDNESDAY:
                return "Wed";
            case Calendar.THURSDAY:
                return "Thu";
            case Calendar.FRIDAY:
                return "Fri";
            case Calendar.SATURDAY:
                return "Sat";
            default:
                throw new IllegalArgumentException();
        }
    }
    
    /**
     * Fills a 15-slot array with fields from an ICU calendar of the given type. Null arguments
     * default to now, the factory's default calendar ID, the default locale and the default zone,
     * and an unknown calendar ID throws IllegalArgumentException.
     */
    public static int[] getCalendarValues(Date date, String calType, Locale locale, TimeZone tz)
    {
        if (date == null) date = new Date();
        if (calType == null) calType = CalendarFactory.getDefaultCalendarID();
        if (locale == null) locale = Locale.getDefault();
        if (tz == null) tz = TimeZone.getDefault();
        int[] values = new int[15];
        com.ibm.icu.util.Calendar gc;
        if (! CalendarFactory.isValidID(calType)) {
            throw new IllegalArgumentException();
        }
        try {
            gc = CalendarFactory.getICUInstance(calType, locale, tz);
        }
        catch (InstantiationException ie) {
            DEBUG.println("InstantiationException");
            // When the factory cannot create the calendar, an ICU Gregorian calendar in ICU's
            // default zone is used, so the requested zone is not applied in this case.
            gc = com.ibm.icu.util.GregorianCalendar.getInstance(com.ibm.icu.util.TimeZone.getDefault(), locale);
        }
        gc.setTime(date);
        
        values[0] = gc.get(com.ibm.icu.util.Calendar.YEAR);
        // The month is stored 1-based; slots 7 and 8 hold the zone and DST offsets in
        // milliseconds, and slot 14 holds the first weekday as a Calendar day number.
        values[1] = gc.get(com.ibm.icu.util.Calendar.MONTH) + 1;
        values[2] = gc.get(com.ibm.icu.util.Calendar.DAY_OF_MONTH);
        values[3] = gc.get(com.ibm.icu.util.Calendar.HOUR_OF_DAY);
        values[4] = gc.get(com.ibm.icu.util.Calendar.MINUTE);
        values[5] = gc.get(com.ibm.icu.util.Calendar.SECOND);
        values[6] = gc.get(com.ibm.icu.util.Calendar.MILLISECOND);
        values[7] = gc.get(com.ibm.icu.util.Calendar.ZONE_OFFSET);
        values[8] = gc.get(com.ibm.icu.util.Calendar.DST_OFFSET);
        values[9] = gc.get(com.ibm.icu.util.Calendar.DAY_OF_WEEK);
        values[10] = gc.get(com.ibm.icu.util.Calendar.WEEK_OF_YEAR);
        values[11] = gc.get(com.ibm.icu.util.Calendar.DAY_OF_YEAR);
        values[12] = gc.get(com.ibm.icu.util.Calendar.JULIAN_DAY);
        values[13] = gc.get(com.ibm.icu.util.Calendar.ERA);
        values[14] = gc.getFirstDayOfWeek();
        
        DEBUG.println("getCalendarValues: type: " + gc);
        return values;
    }
}
