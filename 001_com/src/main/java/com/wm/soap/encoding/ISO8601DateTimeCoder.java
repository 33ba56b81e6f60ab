package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.util.xform.DateTimeDT;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** 
 * the "ISO8601" datetime type coder. this coder represents a date value in the following
 * format: CCYY-MM-DDThh:mm:ss.SSS
 */
public class ISO8601DateTimeCoder extends BaseTypeCoder implements ISimpleTypeCoder
{

	protected static final char Z = 'Z';
	protected static final char PLUS = '+';
	protected static final char MINUS = '-';
	protected static final char HYPHEN = '-';
	protected static final char DOT = '.';
	
	protected static final Integer UTC_RAW_OFFSET = new Integer(0); 

	protected static final TimeZone UTC = TimeZone.getTimeZone("GMT");
	
	protected final int YEAR = 0;
	protected final int MONTH = 1;
	protected final int DAY = 2;
	protected final int HOUR = 3;
	protected final int MINUTE = 4;
	protected final int SECOND = 5;
	protected final int MILLISECOND = 6;
	
	protected static final String STR_COLON = ":";
	protected static final String STR_SEPARATOR = "T";
	protected static final String STR_HYPHEN = "-";
	protected static final String STR_DOT = ".";
	protected static final String STR_Z = "Z";
	protected static final String STR_MINUS = "-";
	protected static final String STR_PLUS = "+";
	protected static final String STR_ZERO = "0";
	private static final String DASH = "-";
	/**
	 * @see ITypeCoder#isSimpleTypeCoder()
	 */
	public boolean isSimpleTypeCoder()
	{
		return true;
	}

	/**
	 * @see ITypeCoder#isComplexTypeCoder()
	 */
	public boolean isComplexTypeCoder()
	{
		return false;
	}

	/**
	 * @param data
	 * 		Decoded value to be encoded.
	 * @return
	 * 		Encoded text.
	 */
	public String encode(Object data)
	{
		if(data.getClass() == String.class)
    {
			return data.toString();
    }
    else
    {
			Date d = (Date)data;
			// Non-string values must be Dates, or the cast throws; output is always rendered in
			// GMT with milliseconds, e.g. 2000-12-31T00:00:00.000.
			return DateTimeDT.convertDate(d, "yyyy-MM-dd'T'HH:mm:ss.SSS", "GMT");
    }
	}

	
	/**
	 * @see ITypeCoder#decode(String)
	 */
	public Object decode(String data)
	{
		// Slots follow the YEAR..MILLISECOND indexes; unset slots stay 0.
		int[] timespace = new int[7];
	
		// A date or time that can't be parsed throws IllegalArgumentException; a date with no time
		// after it is at midnight.
		int dateOffset = parseDateInUTC(data, 0, timespace);
		if (dateOffset < data.length())
		{
			// Skips the one separator character after the day, whatever it is.
			parseTimeInUTC(data, dateOffset+1, timespace);
		}
		return (getDate(timespace));
	}
	
	/**
	 * ISO8601DateTimeCoder.getJavaClass()
	 * 
	 * @return Date.class
	 */
	public Class getJavaClass()
	{
		return java.util.Date.class;
	}

	/**
	 * ISO8601DateTimeCoder.parseDateInUTC()
	 * @param data
	 * 		Encoded value.
	 * @param timespace
	 * 		Storage for date components.
	 * @return
	 * 		Offset into data at which the date has been parsed.
	 * @exception IllegalArgumentException if the date could not be parsed
	 */
	protected int parseDateInUTC(String data, int startIndex, int[] timespace)
	{
		// Search starts at index 1 so a sign at position 0 stays with the year.
		int yearOffset = data.indexOf(HYPHEN, 1);
		try
		{
			timespace[YEAR] = Integer.parseInt(data.substring(startIndex, yearOffset));
			data.substring(yearOffset+1,yearOffset+3);
			// Month and day are read at fixed positions and need two digits each; "1970-9-2" fails.
			timespace[MONTH] = Integer.parseInt(data.substring(yearOffset+1,yearOffset+3));
			timespace[DAY] = Integer.parseInt(data.substring(yearOffset+4,yearOffset+6));
			// Converted to the 0-based month Calendar expects, e.g. 08 becomes 7.
			timespace[MONTH]--;
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("invalid dateTime: " + data, e);
		}
		// Index just past the day digits, e.g. 10 for "2000-12-31".
		return yearOffset+6;
	}

	/**
	 * ISO8601DateTimeCoder.parseTimeInUTC()
	 * 
	 * @param data
	 * 		Encoded value.
	 * @param timespace
	 * 		Storage for date components.
	 * @exception IllegalArgumentException if the time could not be parsed
	 */
	protected void parseTimeInUTC(String data, int startIndex, int[] timespace)
	{
		try
		{
			// Hour, minute and second are read at fixed two-digit positions, one separator
			// character apart.
			timespace[HOUR] = Integer.parseInt(data.substring(startIndex, startIndex+2));
			timespace[MINUTE] = Integer.parseInt(data.substring(startIndex+3, startIndex+5));
			timespace[SECOND] = Integer.parseInt(data.substring(startIndex+6, startIndex+8));
			// A fraction is optional; digits run until Z, a sign or the end, and are taken as a
			// plain count, so .234 gives 234 and .5 gives 5.
			int zone = startIndex+8;
			if ( (data.length() > startIndex+8) && (data.charAt(startIndex+8)==DOT) )
			{

				int end = startIndex+9;
				int size = data.length();
				for( ; end < size; end++)
				{
					char p = data.charAt(end);
					if(p == Z || p == PLUS || p == MINUS)
						break;
				}
				timespace[MILLISECOND] = Integer.parseInt(data.substring(startIndex+9, end));
				zone = end;
			}
			if ( (data.length() > zone) && (data.charAt(zone)==PLUS || data.charAt(zone)==MINUS) )
			{
				int sign = (data.charAt(zone)==PLUS) ? 1 : -1;
				timespace[HOUR] -= sign * Integer.parseInt(data.substring(zone+1, zone+3));
				if (data.length() >= zone+6)
				{
					timespace[MINUTE] -= sign * Integer.parseInt(data.substring(zone+4, zone+6));
				}
			}
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("invalid dateTime: " + data, e);
		}
	}

					
	/**
	 * ISO8601DateTimeCoder.getDate()
	 * 
	 * @param timespace
	 * 		Date components.
	 * @return
	 * 		Corresponding date, in UTC.
	 */
	protected Date getDate(int[] timespace)
	{
		Calendar calendar = computeCalendarInUTC(timespace);
		return (calendar.getTime());
	}


	/**
	 * ISO8601DateTimeCoder.computeCalendarInUTC()
	 * 
	 * @param timespace
	 * 		Date components.
	 * @return
	 * 		Calendar yielding the corresponding date in UTC.
	 */	
	protected Calendar computeCalendarInUTC(int[] timespace)
	{
		// Every field is set explicitly, so nothing from the calendar's initial current time
		// remains; out-of-range values roll over under lenient parsing.
		GregorianCalendar calendar = new GregorianCalendar(UTC);
		calendar.set(Calendar.YEAR, timespace[YEAR]);
		calendar.set(Calendar.MONTH, timespace[MONTH]);
		calendar.set(Calendar.DAY_OF_MONTH, timespace[DAY]);
		calendar.set(Calendar.HOUR_OF_DAY, timespace[HOUR]);
		calendar.set(Calendar.MINUTE, timespace[MINUTE]);
		calendar.set(Calendar.SECOND, timespace[SECOND]);
		calendar.set(Calendar.MILLISECOND, timespace[MILLISECOND]);
		return (calendar);
	}

    public static void main(String[] args)
    {
        ISO8601DateTimeCoder coder = new ISO8601DateTimeCoder();
        String[] tests = {
            "1991-01-01",
            "2001-08-13:12:13:09:99",
            "2000-12-31",
            "1970-9-2",
            "1966-4-23",
            "1850-10-4",
            "1066-5-6",
            "2055-5-5",
            "2222-2-22",
            "0001-12-31"
        };

        for(int i = 0; i < tests.length; ++i)
        {
           try
           {
               java.util.Date date = (java.util.Date)coder.decode(tests[i]);
               String en = coder.encode(date);
               System.out.println(tests[i] + "\t round trips to " + en);
           }
           catch (Exception e)
           {
               e.printStackTrace();
           }
        }
    }

}
