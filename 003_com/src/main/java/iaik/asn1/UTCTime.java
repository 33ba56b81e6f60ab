package iaik.asn1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** The ASN.1 UTCTime type; the value is the time string (YYMMDDhhmmssZ). */
public class UTCTime extends ASN1String {

  public UTCTime() {
    super(ASN.UTCTime);
  }

  public UTCTime(String value) {
    super(ASN.UTCTime, value);
  }

  public UTCTime(Date date) {
    super(ASN.UTCTime, format("yyMMddHHmmss'Z'", date));
  }

  /**
   * Formats in GMT so the trailing 'Z' holds whatever the default time zone is.
   */
  static String format(String pattern, Date date) {
    SimpleDateFormat f = new SimpleDateFormat(pattern);
    f.setTimeZone(TimeZone.getTimeZone("GMT"));
    return f.format(date);
  }

  /** Returns the time as a Date; years below 50 are taken as 20xx. */
  public Date getDate() throws CodingException {
    String v = value;
    try {
      // SimpleDateFormat's Z letter reads a numeric offset, not a literal 'Z', so 'Z' becomes
      // "+0000".
      if (v.endsWith("Z"))
        v = v.substring(0, v.length() - 1) + "+0000";
      // After that rewrite, a value with seconds is 17 chars long ("991231235959+0000") and one
      // without is 15 ("9912312359+0000").
      String pattern = (v.length() >= 17) ? "yyMMddHHmmssZ" : "yyMMddHHmmZ";
      SimpleDateFormat f = new SimpleDateFormat(pattern);
      f.setTimeZone(TimeZone.getTimeZone("GMT"));
      SimpleDateFormat century = f;
      Date start = new SimpleDateFormat("yyyy").parse("1950");
      // Two-digit years fall in the 100 years from 1950, so "49..." gives 2049 and "50..." gives
      // 1950.
      century.set2DigitYearStart(start);
      return century.parse(v);
    } catch (ParseException ex) {
      // The message shows the value as stored, before 'Z' was rewritten.
      throw new CodingException("Invalid UTCTime: " + value);
    }
  }
}
