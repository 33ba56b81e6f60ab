package COM.velderia.api.client;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * A container for a date value.
 */

public class BrokerDate {

  // Bit masks and shifts for the packed representation
  private static final long BITS_YEAR  = 0xfff000000000000L;
  /**
   * Month takes four bits at 40..43, day five bits at 32..36; values wider than the field are
   * silently truncated by the mask in getPacked.
   */
  private static final long BITS_MONTH = 0x0f0000000000L;
  private static final long BITS_DAY   = 0x001f00000000L;
  private static final int SHIFT_YEAR  = 48;   // Can use signed shift since sign bit is always 0.
  private static final int SHIFT_MONTH = 40;
  private static final int SHIFT_DAY   = 32;

  /**
   * Low 32 bits hold the flags and time: bit 31 marks date-and-time, bit 29 marks UTC, then hour
   * 24..28, minute 16..21, second 10..15 and millisecond 0..9.
   */
  private static final long BITS_FLAG  = 0x080000000L;
  private static final long BITS_UTC   = 0x020000000L;
  private static final long BITS_HOUR  = 0x01f000000L;
  private static final long BITS_MIN   = 0x00003f0000L;
  private static final long BITS_SEC   = 0x00fc00L;
  /**
   * Ten bits allow up to 1023, enough for 0-999 milliseconds.
   */
  private static final long BITS_MSEC  = 0x0003ffL;
  private static final int SHIFT_HOUR  = 24;   // Can use signed shift since sign bit is always 0.
  private static final int SHIFT_MIN   = 16;
  private static final int SHIFT_SEC   = 10;
  private static final int SHIFT_MSEC  = 0;

  private static final String api_pkg_name = "COM.velderia.api.client.BrokerMessages";
  private static final String client_jar = "client65";
  /**
   * Loaded once per class; msg() looks its keys up here for the default locale only.
   */
  protected static final ResourceBundle rb = MessageLoader.getResourceBundle(api_pkg_name, client_jar,
                                         java.util.Locale.getDefault(), "WM_HOME");

  public int year;
  public int month;             // 1-12
  public int day;               // 1-31
  public int hour;              // 0-23
  public int min;               // 0-59
  public int sec;               // 0-59
  public int msec;              // 0-999
  public boolean is_date_and_time;
  public boolean is_utc;

  // Format strings cache and associated class
  class BrokerDateFormatStrings {
    String DATE_TIME_MSEC_STRING = null;
    String DATE_TIME_STRING = null;
    String DATE_ONLY_STRING = null;
    String TIME_MSEC_ONLY_STRING = null;
    String TIME_ONLY_STRING = null;
    String[] DATE_FORMATS = null;
  }

  /**
   * Keyed by Locale and filled lazily by getFormatStrings; a plain HashMap, so access is not
   * synchronized.
   */
  private static HashMap format_strings = new HashMap();

  private String parseString;

  // constructors

  /**
    * Creates a new/uninitialized <code>BrokerDate</code>.
    */
  public BrokerDate() {
  }

  /**
    * Creates a date specified with the year, month and day only.
    */
  public BrokerDate(int yr, int mo, int dy) {
    year = yr;
    month = mo;
    day = dy;
    is_utc = false;  // not UTC
  }

  /**
    * Creates a date specified with the year, month, day, hour (0-23), minutes,
    * seconds, and milliseconds.
    */
  public BrokerDate(int yr, int mo, int dy, int hr, int m, int s, int ms) {
    year = yr;
    month = mo;
    day = dy;
    hour = hr;
    min  = m;
    sec  = s;
    msec = ms;
    is_date_and_time = true;
    is_utc = false;  // not UTC
  }

  /**
    * Creates a date specified with the year, month, day, hour (0-23), minutes,
    * seconds, milliseconds, and whether the time is to be normalized to UTC.
    */
  public BrokerDate(int yr, int mo, int dy, int hr, int m, int s, int ms, boolean normalize_time) {
    // Without normalization the fields are stored as given but still flagged UTC below, so the
    // caller is asserting they already are UTC values.
    if (!normalize_time) {
      year = yr; month = mo; day = dy; hour = hr; min  = m; sec  = s; msec = ms;
      is_date_and_time = true;
    } else {
      // The fields are read in the default time zone and then converted to UTC by setJavaDate,
      // e.g. 10:00 local at UTC+2 becomes 08:00.
      Calendar c = new GregorianCalendar();
      c.set(yr, mo-1, dy, hr, m, s);
      c.set(Calendar.MILLISECOND, ms);
      setJavaDate(c.getTime(), false);   // conversion to UTC time
    }
    is_utc = true;
  }

  /**
    * Creates a date from a Java calendar
    */
  public BrokerDate(Calendar calendar) {
    setJavaCalendar(calendar);
  }

  /**
    * Creates a date from a Java calendar and whether or not the
    * time is to be normalized.
    */
  public BrokerDate(Calendar calendar, boolean normalize_time) {  // includes UTC info
    // Calendar.getTime gives the absolute instant, so the calendar's own zone matters only for
    // interpreting its fields.
    Date d = calendar.getTime();
    setJavaDate(d, normalize_time);
    is_utc = true;
  }

  /** Creates a date represented by a Java date.
    * To create a date from a set of values, use another constructor.
    */
  public BrokerDate(Date date) {
    setJavaDate(date);
    is_utc = false;  // not UTC
  }

  /** Creates a date represented by a Java date.
    * To create a date from a set of values, use another constructor.
    */
  public BrokerDate(Date date, boolean normalize_time) {  // includes UTC info
    setJavaDate(date, normalize_time);
    is_utc = true;
  }

  // Copy constructor.
  public BrokerDate(BrokerDate date) {
    year = date.year;
    month = date.month;
    day = date.day;
    hour = date.hour;
    min = date.min;
    sec = date.sec;
    msec = date.msec;
    is_date_and_time = date.is_date_and_time;
    is_utc = date.is_utc;
  }

  /**
   * Package-private: used to rebuild a date from the wire representation produced by getPacked.
   */
  BrokerDate(long packed_date) {
    setPacked(packed_date);
  }

  /**
    * Creates a date by parsing a string with the US locale
    *
    * @param date_string string to parse
    */
  public BrokerDate(String date_string)
  throws ParseException  {
    parseDateInternal(date_string, java.util.Locale.US);
  }

  /**
    * Creates a date by parsing a string with the US locale
    *
    * @param date_string string to parse
    * @param normalize_time whether to normalize the time value
    */
  public BrokerDate(String date_string, boolean normalize_time)
  throws ParseException  {
    parseDateInternal(date_string, java.util.Locale.US, normalize_time);
  }

  /**
    * Creates a date by parsing a string with a specific locale
    *
    * @param date_string string to parse
    * @param locale locale to use when parsing
    */
  public BrokerDate(String date_string, Locale locale)
  throws ParseException  {
    parseDateInternal(date_string, locale);
  }

  /**
    * Creates a date by parsing a string with a specific locale
    *
    * @param date_string string to parse
    * @param locale locale to use when parsing
    * @param normalize_time whether to normalize the time value
    */
  public BrokerDate(String date_string, Locale locale, boolean normalize_time)
  throws ParseException  {
    parseDateInternal(date_string, locale, normalize_time);
  }

  /**
    * Creates a date by parsing a string with the US locale
    *
    * @param date_string string to parse
    */
  public static BrokerDate parseDate(String date_string)
  {
    // Turns the checked ParseException into an unchecked IllegalArgumentException with a localized
    // message.
    BrokerDate d = null;
    try {
      d = new BrokerDate(date_string);
    } catch(ParseException ex) { 
      throw new IllegalArgumentException(msg("ILLEGAL_DATE_FORMAT", date_string));
    }
    return(d);
  }

  /**
    * Creates a date by parsing a string with the US locale
    *
    * @param date_string string to parse
    * @param normalize_time whether to normalize the time value
    */
  public static BrokerDate parseDate(String date_string, boolean normalize_time)
  {
    BrokerDate d = null;
    try {
      d = new BrokerDate(date_string, normalize_time);
    } catch(ParseException ex) { 
      throw new IllegalArgumentException(msg("ILLEGAL_DATE_FORMAT", date_string));
    }
    return(d);
  }

  /**
    * Creates a date by parsing a string with a specific locale
    *
    * @param date_string string to parse
    * @param locale locale to use when parsing
    */
  public static BrokerDate parseDate(String date_string, Locale locale)
  {
    BrokerDate d = null;
    try {
      d = new BrokerDate(date_string, locale);
    } catch(ParseException ex) { 
      throw new IllegalArgumentException(msg("ILLEGAL_DATE_FORMAT", date_string));
    }
    return(d);
  }

  /**
    * Creates a date by parsing a string with a specific locale
    *
    * @param date_string string to parse
    * @param locale locale to use when parsing
    * @param normalize_time whether to normalize the time value
    */
  public static BrokerDate parseDate(String date_string, Locale locale, boolean normalize_time)
  {
    BrokerDate d = null;
    try {
      d = new BrokerDate(date_string,locale, normalize_time);
    } catch(ParseException ex) { 
      throw new IllegalArgumentException(msg("ILLEGAL_DATE_FORMAT", date_string));
    }
    return(d);
  }

  /**
    * Creates a date by parsing a string with the default locale
    *
    * @param date_string string to parse
    */
  public static BrokerDate parseLocalizedDate(String date_string)
  {
    return( parseDate(date_string, java.util.Locale.getDefault()) );
  }

  /**
    * Creates a date by parsing a string with the default locale
    *
    * @param date_string string to parse
    * @param normalize_time whether to normalize the time value
    */
  public static BrokerDate parseLocalizedDate(String date_string, boolean normalize_time)
  {
    return( parseDate(date_string, java.util.Locale.getDefault(), normalize_time) );
  }

  // parseDateInternal() - Create this instance from the passed in locale aware
  // date-time string.
  private void parseDateInternal(String date_string,
                                 Locale locale)
  throws ParseException {
    // A null result (empty or all-zero input) leaves every field at its default, giving a null
    // date.
    Date d = parseJavaDateInternal(date_string, locale);
    if (d != null)
    {
      setJavaDate(d);
      // A parsed value with zero hour, minute, second and millisecond is treated as date only.
      if (hour == 0 && min == 0 && sec == 0 && msec == 0)
        is_date_and_time = false;
    }
  }

  private void parseDateInternal(String date_string,
                                 Locale locale, boolean normalize_time)
  throws ParseException {
    // Same as above, but the fields are stored in UTC when converted.
    Date d = parseJavaDateInternal(date_string, locale);
    if (d != null)
    {
      setJavaDate(d, normalize_time);
      if (hour == 0 && min == 0 && sec == 0 && msec == 0)
        is_date_and_time = false;
    }
  }

  // parseJavaDateInternal() - Parse a string to produce a date, but do NOT convert it to a BrokerDate.  Return the Java date.
  private Date parseJavaDateInternal(String date_string,
                                 Locale locale)
  throws ParseException {
    // Order: bundle patterns first, then the JDK styles from most to least verbose; the first
    // match wins.
    Date d = null;

    // handle null date string
    if (date_string == null)
      throw new ParseException("", 0);

    // return a null date for a null format date string
    if (date_string.equals("") || date_string.equals("00/00/0000 00:00:00"))
      return(null);

    try {
      // Use formats from resource bundle if they exist.
      BrokerDateFormatStrings fs = getFormatStrings(locale);
      if (fs != null) {
        if (fs.DATE_FORMATS != null)
        {
          for (int i=0; i<fs.DATE_FORMATS.length; i++)
          {
            // A fresh format per attempt, since SimpleDateFormat is not thread safe and the cache
            // is shared.
            SimpleDateFormat fmt = new java.text.SimpleDateFormat(fs.DATE_FORMATS[i]);
            try {
              d = fmt.parse(date_string);
            } catch (ParseException ex) {
              // Ignore, try the next pattern instead.
            }
            // Ignore date whose year is less than 100: Java treats the first two number of a date value as the year
            if (d !=null) {
              // Lenient patterns can read a two-digit field as the year, e.g. "12/05/2020" under a
              // day-first pattern; years below 100 are rejected so later patterns get a chance.
              Calendar c = new GregorianCalendar();
              c.setTime(d);
              if (c.get(Calendar.YEAR) < 100)
                d = null;
            }
            if (d != null)
              break;
          }
        }
      }
    } catch (MissingResourceException e) {
      // This means the BrokerMessages resource bundle from the resources file
      // does not have the key "DATE_FORMATS" implying that localization
      // is not being done for this resource bundle. In this case, ignore the exception
      // and go on to use the default parsing.
    }

    // Use Java default parser if all else fails, ignore parse exceptions.
    try {
      // The date-time styles come before the date-only ones so that a string carrying a time keeps
      // it.
      if (d == null)
        d = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale).parse(date_string);
    } catch (ParseException ex) {}
    try {
      if (d == null)
        d = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG, locale).parse(date_string);
    } catch (ParseException ex) {}
    try {
      if (d == null)
        d = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM, locale).parse(date_string);
    } catch (ParseException ex) {}
    try {
      if (d == null)
        d = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT, locale).parse(date_string);
    } catch (ParseException ex) {}
    try {
      if (d == null)
        d = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL, locale).parse(date_string);
    } catch (ParseException ex) {}
    try {
      if (d == null)
        d = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale).parse(date_string);
    } catch (ParseException ex) {}
    try {
      if (d==null)
        d = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, locale).parse(date_string);
    } catch (ParseException ex) {}
    try {
      if (d == null)
        d = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, locale).parse(date_string);
    } catch (ParseException ex) {}
    try {
      if (d == null)
        d = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL, locale).parse(date_string);
    } catch (ParseException ex) {}
    try {
      if (d == null)
        d = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG, locale).parse(date_string);
    } catch (ParseException ex) {}
    try {
      if (d == null)
        d = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale).parse(date_string);
    } catch (ParseException ex) {}
    try {
      if (d == null)
        d = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale).parse(date_string);
    } catch (ParseException ex) {}
    try {
      if (d == null)
        d = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL, locale).parse(date_string);
    } catch (ParseException ex) {}
    try {
      if (d == null)
        d = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, locale).parse(date_string);
    } catch (ParseException ex) {}
    try {
      if (d == null)
        d = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale).parse(date_string);
    } catch (ParseException ex) {}
    try {
      if (d == null)
        d = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).parse(date_string);
    } catch (ParseException ex) {}
    try {
      if (d == null)
        d = DateFormat.getDateInstance(DateFormat.FULL, locale).parse(date_string);
    } catch (ParseException ex) {}
    try {
      if (d ==null)
        d = DateFormat.getDateInstance(DateFormat.LONG, locale).parse(date_string);
    } catch (ParseException ex) {}
    try {
      if (d == null)
        d = DateFormat.getDateInstance(DateFormat.MEDIUM, locale).parse(date_string);
    } catch (ParseException ex) {}
    try {
      if (d == null)
        d = DateFormat.getDateInstance(DateFormat.SHORT, locale).parse(date_string);
    } catch (ParseException ex) {}

    // Null here means every pattern failed; the empty and all-zero strings never reach this point.
    if (d == null)
      throw new ParseException(date_string, 0);

    return(d);
  }

  //
  // Convert an instance of this date class to a Java calendar value.
  //
  public Calendar getJavaCalendar() throws BrokerException {
    try {
      // Fields are interpreted in UTC when is_utc is set, otherwise in the default zone.
      Calendar c = new GregorianCalendar();
      if (is_utc)
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
      // Calendar months are 0-based while month here is 1-12.
      c.set(year, month-1, day, hour, min, sec);
      c.set(Calendar.MILLISECOND, msec);
      return c;
    } catch (Exception ex) {
      // Any failure building the calendar is reported as an out-of-range broker error.
      BrokerException bex = new BrokerOutOfRangeException(7800, BrokerException.MINOR_DATE_NOT_VALID_JAVA_CALENDAR);
      bex.tag("BrokerDate.getJavaCalendar");
      throw bex;
    }
  }

  //
  // Convert an instance of this date class to a Java date value.
  //
  public Date getJavaDate() throws BrokerException {
    try {
      Calendar c = new GregorianCalendar();
      if (is_utc)
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
      c.set(year, month-1, day, hour, min, sec);
      c.set(Calendar.MILLISECOND, msec);
      return c.getTime();
    } catch (Exception ex) {
      BrokerException bex = new BrokerOutOfRangeException(7209, BrokerException.MINOR_DATE_NOT_VALID_JAVA_DATE);
      bex.tag("BrokerDate.getJavaDate");
      throw bex;
    }
  }

  /**
    * Sets the date and time for this instance.
    */
  public void setDateTime(int yr, int mo, int dy, int hr,
                          int m, int s, int ms) {
    year = yr;
    month = mo;
    day = dy;
    hour = hr;
    min  = m;
    sec  = s;
    msec = ms;
    is_date_and_time = true;
    is_utc = false;  // not UTC
    // A value that isNull() considers unset is normalized to all zeros so it compares equal to a
    // cleared date.
    if (isNull()) {
      year = 0;
      month = 0;
      day = 0;
      hour = 0;
      min = 0;
      sec = 0;
      msec = 0;
      is_date_and_time = false;
    }
  }

  /**
    * Sets the date and time for this instance, marking the time as UTC.
    */
  public void setDateTime(int yr, int mo, int dy, int hr,
                          int m, int s, int ms, boolean normalize_time) {
    if (!normalize_time) {
      year = yr; month = mo; day = dy; hour = hr; min  = m; sec  = s; msec = ms;
      is_date_and_time = true;
    } else {
      // The calendar is set in UTC, so the fields end up stored unchanged; only the UTC flag
      // differs from the unnormalized path.
      Calendar c = new GregorianCalendar();
      c.setTimeZone(TimeZone.getTimeZone("UTC"));
      c.set(yr, mo-1, dy, hr, m, s);
      c.set(Calendar.MILLISECOND, ms);
      setJavaCalendar(c);   // includes conversion to UTC
    }
    is_utc = true;
    if (isNull()) {
      year = 0;
      month = 0;
      day = 0;
      hour = 0;
      min = 0;
      sec = 0;
      msec = 0;
      is_date_and_time = false;
      // A null value never carries the UTC flag.
      is_utc = false;
    }
  }

  /**
    * Sets the date for this instance.
    */
  public void setDate(int yr, int mo, int dy) {
    year = yr;
    month = mo;
    day = dy;
    // is_date_and_time is left unchanged unless the result is null.
    if (isNull()) {
      year = 0;
      month = 0;
      day = 0;
      is_date_and_time = false;
    }
  }

  /**
    * Sets the time for this instance.
    */
  public void setTime(int hr, int m, int s, int ms) {
    hour = hr;
    min  = m;
    sec  = s;
    msec = ms;
    is_date_and_time = true;
    if (isNull()) {
      hour = 0;
      min = 0;
      sec = 0;
      msec = 0;
      is_date_and_time = false;
    }
  }

  /**
    * Sets the time for this instance.
    */
  public void setTime(int hr, int m, int s, int ms, boolean normalize_time)
  throws BrokerException {
    // Starts from the current date so that only the time fields are replaced.
    Calendar c = getJavaCalendar();
    c.set(Calendar.HOUR_OF_DAY, hr);
    c.set(Calendar.MINUTE, m);
    c.set(Calendar.SECOND, s);
    c.set(Calendar.MILLISECOND, ms);
    is_date_and_time = true;
    // Without normalization the instant is re-expressed in UTC before storing; with it the
    // calendar's own zone decides is_utc, which is then forced true.
    if (!normalize_time) {
      Date d = c.getTime();
      Calendar c2 = new GregorianCalendar();
      c2.setTimeZone(TimeZone.getTimeZone("UTC"));
      c2.setTime(d);
      c = c2;
    }
    setJavaCalendar(c);
    is_utc = true;
    if (isNull()) {
      hour = 0;
      min = 0;
      sec = 0;
      msec = 0;
      is_date_and_time = false;
      is_utc = false;
    }
  }

  //
  // Get the time and date from a java calendar object
  //
  public void setJavaCalendar(Calendar calendar) {
    // Forces the calendar to recompute its fields after earlier set() calls before they are read.
    calendar.getTime(); // force calculation of calendar value
	year = calendar.get(Calendar.YEAR);
	month = calendar.get(Calendar.MONTH) + 1;
	day = calendar.get(Calendar.DAY_OF_MONTH);
	hour = calendar.get(Calendar.HOUR_OF_DAY);
	min = calendar.get(Calendar.MINUTE);
	sec = calendar.get(Calendar.SECOND);
	msec = calendar.get(Calendar.MILLISECOND);
	is_date_and_time = true;
    // A zone with UTC rules (UTC, GMT and similar) marks the result as UTC.
    is_utc = calendar.getTimeZone().hasSameRules(TimeZone.getTimeZone("UTC"));
  }

  //
  // Get the time and date from a java date object (the UTC "is_utc" flag is false)
  //
  public void setJavaDate(Date date) {
    Calendar c = new GregorianCalendar();
    c.setTime(date);
    setJavaCalendar(c);
    is_utc = false;  // not UTC
  }

  //
  // Get a UTC time and date from a java date object
  //
  public void setJavaDate(Date date, boolean normalize_time) {
    // The normalize_time argument is ignored; the date is always stored as UTC fields.
    Calendar c = new GregorianCalendar();
    c.setTimeZone(TimeZone.getTimeZone("UTC"));
    c.setTime(date);
    setJavaCalendar(c);
    is_utc = true;
  }

  // Validity check; not implemented, always returns false.
  boolean isValid() {
    //TBD
    return( false );
  }

  // Return the packed representation of the date used on the wire.
  long getPacked() {
    // sets the packed long value
    long l = (((long)year << SHIFT_YEAR) & BITS_YEAR) |
             (((long)month << SHIFT_MONTH) & BITS_MONTH) |
             (((long)day << SHIFT_DAY) & BITS_DAY) |
             (((long)hour << SHIFT_HOUR) & BITS_HOUR) |
             (((long)min << SHIFT_MIN) & BITS_MIN) |
             (((long)sec << SHIFT_SEC) & BITS_SEC) |
             (((long)msec << SHIFT_MSEC) & BITS_MSEC);
    if (is_date_and_time)
      l |= BITS_FLAG;   // set the date-and-time flag
    if (is_utc)
      l |= BITS_UTC;   // set the UTC flag
    return( l );
  }

  // Set the packed date-time value to use on the wire:
  void setPacked(long packed_date)
  {
    // The trailing masks make the arithmetic right shift harmless; the fields are unsigned.
    year  = (int)((((packed_date & BITS_YEAR) >> SHIFT_YEAR) & 0xfff));
    month = (int)((((packed_date & BITS_MONTH) >> SHIFT_MONTH) & 0xf));
    day   = (int)((((packed_date & BITS_DAY) >> SHIFT_DAY) & 0x1f));
    hour  = (int)((((packed_date & BITS_HOUR) >> SHIFT_HOUR) & 0x1f));
    min   = (int)((((packed_date & BITS_MIN) >> SHIFT_MIN) & 0x3f));
    sec   = (int)((((packed_date & BITS_SEC) >> SHIFT_SEC) & 0x3f));
    msec  = (int)((((packed_date & BITS_MSEC) >> SHIFT_MSEC) & 0x3ff));
    if ((packed_date & BITS_FLAG) == 0)
      is_date_and_time = false;  // or just date
    else
      is_date_and_time = true;
    if ((packed_date & BITS_UTC) == 0)
      is_utc = false;
    else
      is_utc = true;
  }

  /**
    * Clears the value of this <code>BrokerDate</code> instance.
    */
  public void clear() {
    year = 0; month = 0; day = 0;
    hour = 0; min = 0; sec = 0; msec = 0;
    is_date_and_time = false;
    is_utc = false;
  }

  /**
    * Clears the time value of this <code>BrokerDate</code> instance.
    */
  public void clearTime() {
    hour = 0; min = 0; sec = 0; msec = 0;
    is_date_and_time = false;
    // Clearing the time of a null date also drops the UTC flag.
    if (isNull())
      is_utc = false;
  }

  /**
    * Compares two <code>BrokerDate</code> instances to test for equality.
    *
    * @param  d  the <code>BrokerDate</code> instance to compare
    *            against this <code>BrokerDate</code> instance.
    */
  public boolean equals(BrokerDate d) {
      // Field-wise comparison including both flags; this overloads, not overrides, Object.equals,
      // and there is no matching hashCode.
      return(
          (year == d.year) &&
          (month == d.month) &&
          (day == d.day) &&
          (hour == d.hour) &&
          (min == d.min) &&
          (sec == d.sec) &&
          (msec == d.msec) &&
          (is_date_and_time == d.is_date_and_time) &&
          (is_utc == d.is_utc) );
  }

  /**
   * Compares this <tt>BrokerDate</tt> object with the specified
   * <tt>BrokerDate</tt>.
   *
   * @param d <tt>BrokerDate</tt> object to be compared.
   * @return a negative integer, zero, or a positive integer as this object
   * 		is less than, equal to, or greater than the specified
   *		<tt>BrokerDate</tt> object.
  */
  public int compareTo(BrokerDate d) {
    try {
      // Compares absolute instants, so a UTC and a local date with the same fields may differ.
      return( getJavaDate().compareTo(d.getJavaDate()) );
    } catch (BrokerException ex) {
      // Fall back to comparing the individual fields
      if (is_utc == d.is_utc) {
        if (equals(d))
          return( 0 );
        if (year >= d.year && (year != d.year || month >= d.month &&
            (month != d.month || day >= d.day &&
             (day != d.day || hour >= d.hour && 
               (is_date_and_time || !d.is_date_and_time) &&
             (hour != d.hour || min >= d.min && 
              (min != d.min || sec >= d.sec &&
               (sec != d.sec || msec >= d.msec))))))) {
          return( 1 );
        } else {
          return( -1 );
        }
      } else {   // implicit one of utc date and other is local date
        // With mixed zones only the date is compared, allowing one day of skew for the zone
        // offset.
        if (year >= d.year && (year != d.year || month >= d.month &&
            // treat the Local Date as UTC Date +/- 1 day, so make month comparison inclusive
            (month != d.month || day - d.day >= -1))) {
          return( 1 );
        } else {
          return( -1 );
        }
      }
    }
  }

  /**
    * Not implemented; always returns null.
    *
    * @param d  the <code>BrokerDate</code> instance to subtract
    */
  private BrokerDate differenceWith(BrokerDate d) {
    // TBD
    return(null);
  }

  /**
    * Not implemented; always returns null.
    *
    * @param fmt format for date
    */
  private String toFormattedString(String fmt) {
    // TBD
    return(null);
  }

  /**
    * Return the date representation appropriate to a given locale.
    *
    * @param locale the locale to use when creating the formatted string.
    */
  public String toString(Locale locale) {
    if (locale == null) {
      return( "" );
    }
    // An all-zero value prints as an empty string regardless of flags.
    if (year == 0 && month == 0 && day == 0 && hour == 0 && min == 0&& sec == 0 && msec == 0) {
      return( "" );
    }

    BrokerDateFormatStrings fs = getFormatStrings(locale);
    if (fs != null) {
      try {
        SimpleDateFormat fmt;
        if (is_date_and_time) {
          // A zero date with a time is printed as time only.
          if (year == 0 && month == 0 && day == 0) {
            if (msec != 0) {
              fmt = new java.text.SimpleDateFormat(fs.TIME_MSEC_ONLY_STRING);  // special format for time_only with milliseconds
            } else {
              fmt = new java.text.SimpleDateFormat(fs.TIME_ONLY_STRING);  // special format for time_only
            }
          } else {
            if (msec != 0) {
              fmt = new java.text.SimpleDateFormat(fs.DATE_TIME_MSEC_STRING);  // special format for date_time with milliseconds
            } else {
              fmt = new java.text.SimpleDateFormat(fs.DATE_TIME_STRING);
            }
          }
        } else {
          fmt = new java.text.SimpleDateFormat(fs.DATE_ONLY_STRING);
        }
        return fmt.format(getJavaDate());
      } catch (Exception ex) {}
    }

    // filter out bogus date strings that cause exceptions
    try {
      DateFormat fmt;
      if (is_date_and_time) {
        if (year == 0 && month == 0 && day == 0) {
          fmt = java.text.DateFormat.getTimeInstance(DateFormat.LONG, locale);  // special format for time_only
        } else {
          fmt = java.text.DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale);
        }
      } else {
        fmt = java.text.DateFormat.getDateInstance(DateFormat.LONG, locale);
      }
      return fmt.format(getJavaDate());
    } catch (Exception e) {
      // Formatting never throws; invalid fields yield an empty string.
      return( "" );   // return empty string, instead of throwing exception
    }
  }

  /**
    * Return the date/time representation using a
    * default US machine locale.
    */
  @Override
  public String toString() {
    return( toString(java.util.Locale.US) );
  }

  /**
    * Return the date/time representation using the
    * machine's default locale.
    */
  public String toLocalizedString() {
    return( toString(java.util.Locale.getDefault()) );
  }

  // Return format strings for a given locale, loading and caching them on first use.
  private BrokerDateFormatStrings getFormatStrings(Locale locale) {
    BrokerDateFormatStrings fs = (BrokerDateFormatStrings) format_strings.get(locale);
    if (fs == null) {
      // Always non-null; the check below it never fails.
      fs = new BrokerDateFormatStrings();

      if (fs != null) {
        try {
          ResourceBundle bm = MessageLoader.getResourceBundle(api_pkg_name, client_jar, locale, "WM_HOME");

          // Bundle fallback can return another language; its patterns are then ignored and the
          // fields stay null.
          if (bm != null && bm.getLocale().getLanguage().equals(locale.getLanguage())) {
            fs.DATE_TIME_MSEC_STRING = bm.getString("DATE_TIME_MSEC_STRING");
            fs.DATE_TIME_STRING = bm.getString("DATE_TIME_STRING");
            fs.DATE_ONLY_STRING = bm.getString("DATE_ONLY_STRING");
            fs.TIME_MSEC_ONLY_STRING = bm.getString("TIME_MSEC_ONLY_STRING");
            fs.TIME_ONLY_STRING = bm.getString("TIME_ONLY_STRING");
            fs.DATE_FORMATS = bm.getStringArray("DATE_FORMATS");
          }
        } catch (MissingResourceException ex) {}
        // Cached even when empty, so a locale without patterns is not looked up again.
        format_strings.put(locale, fs);
      }
    }
    return( fs );
  }

  /**
   * Null argument is replaced by the empty string before formatting.
   */
  public static String msg(String key, String arg1) {
    if (arg1 == null) arg1 = "";
    return( MessageFormat.format(rb.getString(key), (Object[]) new String[] {arg1}) );
  }

  /**
    * Tests whether this <code>BrokerDate</code> instance is "null" or not set.
    */
  public boolean isNull() {
    // A zero date is null if it is date only, or if its hour, minute and second are zero, whatever
    // the millisecond.
    if (year == 0 && month == 0 && day == 0) {
      if (!is_date_and_time)
        return true;
      if (hour == 0 && min == 0 && sec == 0)
        return true;
    }
    return false;
  }

}
