package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * xsd:time: "h:m:s", fraction and zone ("Z" or +h:mm) optional, to and from a GregorianCalendar
 * (in the zone given, else the default one).
 */
public class TimeCoder extends BaseTypeCoder implements ISimpleTypeCoder
{
    public String encode(Object data)
    {
	// A String is passed through unchanged, with no check of its form.
	if (data instanceof String)
	    return (String)data;
	Calendar c;
	if (data instanceof Calendar) {
	    c = (Calendar)data;
	} else if (data instanceof Date) {
	    c = new GregorianCalendar();
	    c.setTime((Date)data);
	} else {
	    return data == null ? null : data.toString();
	}
	StringBuffer sb = new StringBuffer();
	two(sb, c.get(Calendar.HOUR_OF_DAY)).append(':');
	two(sb, c.get(Calendar.MINUTE)).append(':');
	two(sb, c.get(Calendar.SECOND));
	int ms = c.get(Calendar.MILLISECOND);
	// Example: 5 ms gives "1005".substring(1), which is "005", so ".005" is written.
	if (ms != 0)
	    sb.append('.').append(String.valueOf(1000 + ms).substring(1));
	String id = c.getTimeZone().getID();
	// A zone ID such as GMT+05:30 is written as "+05:30". Other IDs get no zone suffix, except "Z"
	// as below.
	if (id.matches("GMT[+-]\\d\\d:\\d\\d"))
	    sb.append(id.substring(3));
	else if (id.equals("GMT") && c.getTimeZone().getRawOffset() == 0 && data instanceof GregorianCalendar)
	    sb.append('Z');
	return sb.toString();
    }

    private static StringBuffer two(StringBuffer sb, int n)
    {
	if (n < 10)
	    sb.append('0');
	return sb.append(n);
    }

    public Object decode(String data)
    {
	// Empty text gives null.
	if (data == null || data.length() == 0)
	    return null;
	String zone = null;
	// The zone starts at the latest of the first 'Z', '+' or '-': "12:00:00-05:00" gives "-05:00".
	// A match at position 0 is not a zone.
	int z = Math.max(data.indexOf('Z'), Math.max(data.indexOf('+'), data.indexOf('-')));
	if (z > 0) {
	    zone = data.substring(z);
	    data = data.substring(0, z);
	}
	String[] hms = data.split(":");
	GregorianCalendar cal = new GregorianCalendar();
	if (zone != null) {
	    if (zone.equals("Z")) {
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
	    } else {
		int colon = zone.indexOf(':');
		// A zone without a colon, such as "+5", is read as +05:00.
		int h = Integer.parseInt(zone.substring(1, colon < 0 ? zone.length() : colon));
		int m = colon < 0 ? 0 : Integer.parseInt(zone.substring(colon + 1));
		cal.setTimeZone(TimeZone.getTimeZone(String.format("GMT%c%02d:%02d", zone.charAt(0), h, m)));
	    }
	}
	// clear resets every field but keeps the zone set above, so the date part is that of the
	// epoch.
	cal.clear();
	cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
	cal.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
	double seconds = Double.parseDouble(hms[2]);
	cal.set(Calendar.SECOND, (int)seconds);
	// Example: "30.25" gives second 30 and millisecond 250.
	cal.set(Calendar.MILLISECOND, (int)Math.round((seconds - (int)seconds) * 1000));
	return cal;
    }

    public Class getJavaClass()
    {
	return GregorianCalendar.class;
    }
}
