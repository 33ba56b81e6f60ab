/*
 * Converts between dash-separated year-month-day text and java.util.Date values. decode splits the
 * text on its first two dashes and builds a Date with the year-1900 constructor. encode writes the
 * fields back; a String passes through unchanged, a GregorianCalendar or Date is formatted, and
 * anything else goes through toString. Output is not zero-padded, so "1991-01-01" round trips to
 * "1991-1-1".
 */
package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The DateCoder converts between a string of the form yyyy-mm-dd
 * and a Java java.util.Date object
 *
 */
public class DateCoder extends BaseTypeCoder implements ISimpleTypeCoder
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

    public String encode(Object data)
    {
        if(data instanceof String)
            return (String)data;

        if(data instanceof GregorianCalendar)
        {
            GregorianCalendar d = (GregorianCalendar)data;
            // Calendar.MONTH is zero-based, hence month+1; a calendar set to August gives 7 and is
            // written as 8.
            int year = d.get(Calendar.YEAR);
            int month = d.get(Calendar.MONTH);
            int day = d.get(Calendar.DAY_OF_MONTH);
            StringBuffer sb = new StringBuffer();
            sb.append(year);
            sb.append(DateCoder.DASH);
            sb.append(month+1);
            sb.append(DateCoder.DASH);
            sb.append(day);
            return sb.toString();
        }

        if(data instanceof Date)
        {
            Date d = (Date)data;
            // The Date getters give years since 1900 and a zero-based month, so 13 August 2001
            // yields 101 and 7, written as "2001-8-13".
            int year = d.getYear();
            int month = d.getMonth();
            int day = d.getDate();

            StringBuffer sb = new StringBuffer();

            sb.append(year + 1900);
            sb.append(DateCoder.DASH);
            sb.append(month+1);
            sb.append(DateCoder.DASH);
            sb.append(day);

            return sb.toString();
        }

        return data.toString();
    }

    public Object decode(String data)
    {
        // Null or empty input decodes to null rather than failing.
        if(data == null || data.length() < 1)
            return null;

        // A part that is not a number throws NumberFormatException, and text with fewer than two
        // dashes makes substring throw on index -1. Trace: "2001-8-13" gives year 2001, month 7,
        // day 13, then new Date(101, 7, 13).
        int     i = data.indexOf(DateCoder.DASH);
        int     year = Integer.parseInt(data.substring(0, i));
        data = data.substring(i+1);
        i = data.indexOf(DateCoder.DASH);
        int     month = Integer.parseInt(data.substring(0,i))-1;
        data = data.substring(i+1);
        int     day = Integer.parseInt(data);
        return new Date(year - 1900, month, day);
    }

    public Class getJavaClass()
    {
        return Date.class;
    }

    public static void main(String[] args)
    {
        DateCoder coder = new DateCoder();
        String[] tests = {
            "1991-01-01",
            "2001-8-13",
            "2000-12-31",
            "1970-9-2",
            "1966-4-23",
            "1850-10-4",
            "1066-5-6",
            "2055-5-5",
            "2222-2-22",
            "0001-12-31"
        };

        // Each sample is decoded and re-encoded; a failing one prints its stack trace and the loop
        // moves on.
        for(int i = 0; i < tests.length; ++i)
        {
           try
           {
               Date date = (Date)coder.decode(tests[i]);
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
