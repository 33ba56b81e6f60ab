package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.GeneralizedTime;
import iaik.asn1.UTCTime;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A Time (RFC 5280): UTCTime for the years 1950 to 2049, GeneralizedTime otherwise.
 */
public class ChoiceOfTime {

  private Date date;

  /** The current time, to the second. */
  public ChoiceOfTime() {
    this(new Date());
  }

  public ChoiceOfTime(Date date) {
    // Drops the milliseconds, e.g. 1234567 ms becomes 1234000. Dates from the decoding constructor
    // are kept as given.
    this.date = new Date((date.getTime() / 1000) * 1000);
  }

  public ChoiceOfTime(ASN1Object obj) throws CodingException {
    if (obj instanceof UTCTime)
      date = ((UTCTime) obj).getDate();
    else if (obj instanceof GeneralizedTime)
      date = ((GeneralizedTime) obj).getDate();
    else
      throw new CodingException("Time must be UTCTime or GeneralizedTime");
  }

  public Date getDate() {
    return date;
  }

  public ASN1Object toASN1Object() {
    // The year is taken in GMT so the choice does not depend on the default time zone: 2049 still
    // encodes as UTCTime, 2050 as GeneralizedTime.
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    c.setTime(date);
    int year = c.get(Calendar.YEAR);
    return (year >= 1950 && year < 2050) ? (ASN1Object) new UTCTime(date)
        : new GeneralizedTime(date);
  }

  public boolean equals(Object o) {
    return (o instanceof ChoiceOfTime) && date.equals(((ChoiceOfTime) o).date);
  }

  public int hashCode() {
    return date.hashCode();
  }

  public String toString() {
    return date.toString();
  }
}
