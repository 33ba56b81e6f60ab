/*
 * Converts between text of the form date 'T' time and GregorianCalendar values. Each instance
 * holds a TimeCoder. The time part is handed to it, and the date part is parsed here and set onto
 * the calendar that TimeCoder returns. Text without a 'T' after its first character falls back to
 * DateCoder. encode mirrors this: it writes a zero-padded date, a 'T' and the TimeCoder's encoding
 * of the same calendar.
 */
package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The DateTimeCoder converts between a string of the form
 * yyyy-mm-ddThh:mm:ss and a Java java.util.GregorianCalendar object.
 * A string without a time part is decoded by the DateCoder.
 *
 */
public class DateTimeCoder extends BaseTypeCoder implements ISimpleTypeCoder
{
    private static final String DASH = "-";

    public boolean isSimpleTypeCoder()
    {
        return true;
    }

    public boolean isComplexTypeCoder()
    {
        return false;
    }

    /**
     * Used only for objects whose class is exactly java.util.Date; it formats in the default time
     * zone and writes no milliseconds.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    TimeCoder tc = new TimeCoder();

    public String encode(Object data)
    {
        if(data instanceof String)
            return (String)data;

        if(data instanceof GregorianCalendar)
        {
            GregorianCalendar gc = (GregorianCalendar)data;
            String time = tc.encode(data);

            int year = gc.get(Calendar.YEAR);
            int month = gc.get(Calendar.MONTH);
            int day = gc.get(Calendar.DAY_OF_MONTH);
            StringBuffer sb = new StringBuffer();
            sb.append(year);
            sb.append(DateTimeCoder.DASH);
            // MONTH is zero-based, so month < 9 covers January to September; August is 7 and is
            // written as "08".
            if(month < 9)
              sb.append("0");
            sb.append(month+1);

            sb.append(DateTimeCoder.DASH);
            if(day < 10)
              sb.append("0");
            sb.append(day);

            sb.append("T");
            sb.append(time);
            return sb.toString();
        }

        // An exact class check, so a subclass of Date falls through to toString.
        if(data.getClass() == Date.class)
        {
            return formatter.format((Date)data);
        }
        else
            return data.toString();
    }

    public Object decode(String data)
    {

        Date now = new Date();

    int T = data.indexOf("T");
    // T must be past index 0; a string with no 'T', or one starting with it, takes the plain-date
    // path below.
    if(T > 0)
    {
     String date = data.substring(0, T);
     String time = data.substring(T+1);
     // The cast requires TimeCoder.decode to return a GregorianCalendar; its time fields are kept
     // and only year, month and day are overwritten below.
     GregorianCalendar cal = (GregorianCalendar)tc.decode(time);

         // Trace: "2001-8-13T2:2:2" splits into "2001-8-13" and "2:2:2", then set(2001, 7, 13)
         // because the calendar month is zero-based.
         int i = date.indexOf(DateTimeCoder.DASH);
         int year = Integer.parseInt(date.substring(0,i));
         String dummy = date.substring(i+1);
         i = dummy.indexOf(DateTimeCoder.DASH);
         int month = Integer.parseInt(dummy.substring(0,i));
         int day = Integer.parseInt(dummy.substring(i+1));
   cal.set(year, month-1, day);
   return cal;
  }

 // no time part: decode as a plain date, at midnight, into the GregorianCalendar that
 // getJavaClass reports
 DateCoder dc = new DateCoder();
 Date date = (Date)dc.decode(data);
 // DateCoder returns null here only for empty input, so "" decodes to null.
 if (date == null)
   return null;
 GregorianCalendar cal = new GregorianCalendar();
 cal.setTime(date);
 return cal;
    }


    public Class getJavaClass()
    {
        return GregorianCalendar.class;
    }

    public static void main(String[] args)
    {
        DateTimeCoder coder = new DateTimeCoder();
        String[] tests = {
            "1991-01-01T12:12:12",
            "2001-8-13T2:2:2",
            "2000-12-31",
            "1970-9-2T0:0:0",
            "1966-4-23T23:23:23.234",
            "1850-10-4T12:12:12-7:00",
            "1066-5-6T13:13:13+4:00",
            "2055-5-5T22:22:22-6:54",
            "2222-2-22T22:22:22.22-2:22",
            "0001-12-31"
        };

        // Decodes then re-encodes each sample, printing a failure's stack trace and continuing.
        for(int i = 0; i < tests.length; ++i)
        {
           try
           {
               GregorianCalendar cal = (GregorianCalendar)coder.decode(tests[i]);
               String en = coder.encode(cal);
               System.out.println(tests[i] + "\t round trips to " + en);
           }
           catch (Exception e)
           {
               e.printStackTrace();
           }
        }
    }
}
