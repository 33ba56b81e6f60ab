package iaik.asn1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** The ASN.1 GeneralizedTime type; the value is the time string (YYYYMMDDhhmmss[.f]Z). */
public class GeneralizedTime extends ASN1String {

  public GeneralizedTime() {
    super(ASN.GeneralizedTime);
  }

  public GeneralizedTime(String value) {
    super(ASN.GeneralizedTime, value);
  }

  public GeneralizedTime(Date date) {
    super(ASN.GeneralizedTime, UTCTime.format("yyyyMMddHHmmss'Z'", date));
  }

  public Date getDate() throws CodingException {
    String v = value;
    try {
      int millis = 0;
      // Found before the zone is cut off; cutting only shortens the end, so the index stays valid.
      int dot = v.indexOf('.');
      String zone = "+0000";
      if (v.endsWith("Z")) {
        v = v.substring(0, v.length() - 1);
      } else if (v.length() > 5 && (v.charAt(v.length() - 5) == '+'
          || v.charAt(v.length() - 5) == '-')) {
        zone = v.substring(v.length() - 5);
        v = v.substring(0, v.length() - 5);
      }
      if (dot > 0) {
        // Milliseconds from the fraction, padded or cut to three digits: .5 gives 500, .12345
        // gives 123.
        String fraction = (v.substring(dot + 1) + "000").substring(0, 3);
        millis = Integer.parseInt(fraction);
        v = v.substring(0, dot);
      }
      // Fourteen digits include seconds; otherwise minutes are the last field.
      SimpleDateFormat f = new SimpleDateFormat(v.length() == 14 ? "yyyyMMddHHmmssZ"
          : "yyyyMMddHHmmZ");
      f.setTimeZone(TimeZone.getTimeZone("GMT"));
      // The zone is appended as +hhmm, so the parse applies the offset to GMT.
      return new Date(f.parse(v + zone).getTime() + millis);
    } catch (ParseException | NumberFormatException ex) {
      throw new CodingException("Invalid GeneralizedTime: " + value);
    }
  }
}
