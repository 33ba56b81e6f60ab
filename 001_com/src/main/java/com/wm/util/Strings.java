package com.wm.util;

import com.wm.util.sort.QuickSort;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

/**
 * The Strings class provides simple utilities related to Strings, and provides
 * type GOFs for Strings.
 */
public final class Strings
{
	/* ======================================================================
     * Pads a string with a specified character up to the specified length.
	 * @param s    the string to pad
     * @param pc   the character to use as padding
     * @param len  the total (result) length of the string
     * @return the padded string
     */
	public static String pad(String s, char pc, int len)
    {
		return rpad(s, pc, len);
    }

    /* ======================================================================
     * Pads a string on the left with a specified character up to the
     * specified length.
	 * @param s    the string to pad
     * @param pc   the character to use as padding
     * @param len  the total (result) length of the string
     * @return the padded string
     */
	public static String lpad(String s, char pc, int len)
    {
		// When s is already too long, it is truncated to len characters rather than returned
		// whole. For example, lpad("12345", '0', 3) gives "123". A negative len throws.
		if (s.length() >= len)
			return s.substring(0, len);
		StringBuffer sb = new StringBuffer();
		int diff = len - s.length();
		for (int i = 0; i < diff; i++)
			sb.append(pc);
		sb.append(s);
		return sb.toString();
	}

    /* ======================================================================
     * Pads a string on the right with a specified character up to the
     * specified length.
	 * @param s    the string to pad
     * @param pc   the character to use as padding
     * @param len  the total (result) length of the string
     * @return the padded string
     */
	public static String rpad(String s, char pc, int len)
    {
		if (s.length() >= len)
			return s.substring(0, len);
		StringBuffer sb = new StringBuffer(s);
		int diff = len - s.length();
		for (int i = 0; i < diff; i++)
			sb.append(pc);
		return sb.toString();
	}

    /* ======================================================================
     * Sorts a String[] of values using the QuickSort algorithm.
     */
    public static String [] sort(String [] s)
    {
        return QuickSort.sort(s);
    }

    /* ======================================================================
     * Returns true if the string is null or empty.
     */
    public static boolean isEmpty(String s)
    {
        return (s == null || s.length() == 0);
    }

    /* ======================================================================
     * Write a throwable to a ByteOutputBuffer and return as a String.
     * compact drops the first line and the first three characters of each
     * trimmed trace line.
     */
    public static String getErrorText(Throwable err, boolean compact)
    {
        ByteOutputBuffer b = new ByteOutputBuffer();
        PrintWriter ps = new PrintWriter(b);
        err.printStackTrace(ps);
        ps.flush();
        String msg = new String(b.toByteArray());
        if (!compact) return(msg);

        StringTokenizer st = new StringTokenizer(msg, "\n");
        // The first line, the exception message itself, is dropped. Each remaining line, such as
        // "at x.y(Z.java)", is trimmed and loses its first three characters ("at "). A trace line
        // shorter than three characters would throw.
        st.nextToken();

        StringBuffer sb = new StringBuffer();
        while (st.hasMoreTokens())
            sb.append(st.nextToken().trim().substring(3)+System.getProperty("line.separator"));
        return(sb.toString());
    }

    /* ======================================================================
     * Write a string lowest 8bits to an output stream.
     */
    public static void writeLow(OutputStream os, String s)
        throws IOException
    {
        if (s == null) return;
        int      sl = s.length();
        char []  c = new char[sl];
        s.getChars(0, sl, c, 0);
        byte []  b = new byte[sl];
        for (int i=0;i<sl;i++) {
            b[i] = (byte)(c[i] & 0xFF);
        }
        os.write(b);
    }

	/**
	 * Concatenates two strings.
	 */
	public static String cat(String s1, String s2)
	{
        // The chars are copied straight into one array of exact size. Any null argument throws a
        // NullPointerException.
        int      s1l = s1.length();
        int      s2l = s2.length();
		char []  c   = new char[s1l + s2l];
		s1.getChars(0, s1l, c, 0);
		s2.getChars(0, s2l, c, s1l);
		return new String(c) ;
	}

	/**
	 * Concatenates three strings.
	 */
	public static String cat(String s1, String s2, String s3)
	{
        int      s1l = s1.length();
        int      s2l = s2.length();
        int      s3l = s3.length();
		char []  c   = new char[s1l + s2l + s3l];
		s1.getChars(0, s1l, c, 0);
		s2.getChars(0, s2l, c, s1l);
		s3.getChars(0, s3l, c, s1l+s2l);
		return new String(c) ;
	}

	/**
	 * Concatenates four strings.
	 */
	public static String cat(String s1, String s2, String s3, String s4)
	{
        int      s1l = s1.length();
        int      s2l = s2.length();
        int      s3l = s3.length();
        int      s4l = s4.length();
		char []  c = new char[s1l + s2l + s3l + s4l];
		s1.getChars(0, s1l, c, 0);
		s2.getChars(0, s2l, c, s1l);
		s3.getChars(0, s3l, c, s1l+s2l);
		s4.getChars(0, s4l, c, s1l+s2l+s3l);
		return new String(c) ;
	}

	/**
	 * Concatenates five strings.
	 */
	public static String cat(String s1, String s2, String s3, String s4, String s5)
	{
        int      s1l = s1.length();
        int      s2l = s2.length();
        int      s3l = s3.length();
        int      s4l = s4.length();
        int      s5l = s5.length();
        char []  c = new char[s1l + s2l + s3l + s4l + s5l];
        s1.getChars(0, s1l, c, 0);
        s2.getChars(0, s2l, c, s1l);
        s3.getChars(0, s3l, c, s1l+s2l);
        s4.getChars(0, s4l, c, s1l+s2l+s3l);
        s5.getChars(0, s5l, c, s1l+s2l+s3l+s4l);
        return new String(c) ;
	}

	/**
	 * Concatenates six strings.
	 */
	public static String cat(String s1, String s2, String s3, String s4, String s5, String s6)
	{
        int      s1l = s1.length();
        int      s2l = s2.length();
        int      s3l = s3.length();
        int      s4l = s4.length();
        int      s5l = s5.length();
        int      s6l = s6.length();
        char [] c = new char[s1l + s2l + s3l + s4l + s5l + s6l];
        s1.getChars(0, s1l, c, 0);
        s2.getChars(0, s2l, c, s1l);
        s3.getChars(0, s3l, c, s1l+s2l);
        s4.getChars(0, s4l, c, s1l+s2l+s3l);
        s5.getChars(0, s5l, c, s1l+s2l+s3l+s4l);
        s6.getChars(0, s6l, c, s1l+s2l+s3l+s4l+s5l);
		return new String(c) ;
	}

	/**
	 * Concatenates seven strings.
	 */
	public static String cat(String s1, String s2, String s3, String s4, String s5, String s6, String s7)
	{
        int      s1l = s1.length();
        int      s2l = s2.length();
        int      s3l = s3.length();
        int      s4l = s4.length();
        int      s5l = s5.length();
        int      s6l = s6.length();
        int      s7l = s7.length();
        char [] c = new char[s1l + s2l + s3l + s4l + s5l + s6l + s7l];
        s1.getChars(0, s1l, c, 0);
        s2.getChars(0, s2l, c, s1l);
        s3.getChars(0, s3l, c, s1l+s2l);
        s4.getChars(0, s4l, c, s1l+s2l+s3l);
        s5.getChars(0, s5l, c, s1l+s2l+s3l+s4l);
        s6.getChars(0, s6l, c, s1l+s2l+s3l+s4l+s5l);
        s7.getChars(0, s7l, c, s1l+s2l+s3l+s4l+s5l+s6l);
		return new String(c) ;
	}

    /**
     * Replaces all occurences of "match" with string "replace" inside "str"
     */
    public static String replace(String str, String match, String replace)
    {
        int last = 0;
        int idx  = 0;
        int len  = str.length();
        int mlen = match.length();
        StringBuffer sb = new StringBuffer(len);
        while (true)
        {
            // Searching resumes just after each match, so matches never overlap. For example,
            // "xxxxx" with "xxx" gives one replacement followed by "xx". An empty match would
            // never advance, and the loop would not end.
            idx = str.indexOf(match, idx);
            if (idx < 0)
            {
                sb.append(str.substring(last));
                break;
            }
            if ((idx-last) > 0)
                sb.append(str.substring(last, idx));
            sb.append(replace);
            idx += mlen;
            last = idx;
        }
        return(sb.toString());
    }

	/**
	 * Parses a comma separated String into a String [], a backslash
	 * escaping the next character.
	 */
	public static String [] parseCSL(String s)
	{
		// Null or empty input returns null rather than an empty array. A trailing comma adds no
		// empty last entry, but leading or doubled commas keep their empty entries. A backslash at
		// the very end is dropped.
		if (s == null || s.length() == 0)
			return null;
		List l = new List();
		StringReader r = new StringReader(s);
		StringBuffer sb = new StringBuffer();
		int idx = 0;
		int ch;
		try
		{
			while ((ch = r.read())!=-1)
			{
				switch (ch)
				{
					case ',':
						l.addElement(sb.toString());
						sb.setLength(0);
						break;
					case '\\':
						ch = r.read();
						if (ch != -1)
							sb.append((char)ch);
						break;
					default:
						sb.append((char)ch);
				}
			}
		}
		catch (IOException ignore)
		{
		}

		if ((sb.length()) > 0)
			l.addElement(sb.toString());
		String [] arr = new String[l.size()];
		l.copyInto(arr);
		return arr;
	}

	static public String [] getCSL(String s)
	{
		if (s == null || s.length() == 0)
			return (String [])null;

		List l = new List();
		// StringTokenizer skips empty fields, so "a,,b" yields two entries, not three. Entries are
		// trimmed, which parseCSL does not do.
		StringTokenizer st = new StringTokenizer(s, ",");
		while (st.hasMoreTokens())
		{
			String next = st.nextToken();
			next = next.trim();
			l.addElement(next);
		}
		String [] arr = new String[l.size()];
		l.copyInto(arr);
		return arr;
	}

	/**
	 * Get Byte Array for UTF-8 String.
	 */
	static public byte [] getBytesUTF8(String s)
	{
		byte [] ret = null;

		try
		{
			// UTF8 is always available in the JVM, so the catch never fires and ret is not left
			// null. A null s throws.
			ret = s.getBytes("UTF8");
		}
		catch (UnsupportedEncodingException e) {}

		return ret;
	}

	/**
	 * Get String for UTF-8 Byte Array.
	 */
	static public String getStringUTF8(byte [] b)
	{
		String ret = null;

		try
		{
			ret = new String(b, "UTF8");
		}
		catch (UnsupportedEncodingException e) {}

		return ret;
	}

	// main test program
	/*package*/ static final String [] samples =
	{
		"123",
		"234",
		"345",
		"456",
		"567",
		"678",
	};

	public static void main(String [] args)
	{
		if (args.length < 6)
			args = samples;

		int loops = 100000;

		// functionality check
		System.out.println(cat(samples[0], samples[1]));
		System.out.println(cat(samples[0], samples[1], samples[2]));
		System.out.println(cat(samples[0], samples[1], samples[2], samples[3]));
		System.out.println(cat(samples[0], samples[1], samples[2], samples[3], samples[4]));
		System.out.println(cat(samples[0], samples[1], samples[2], samples[3], samples[4], samples[5]));

		{
			long start	= System.currentTimeMillis();
			String a	= args[0];
			String b	= args[1];
			String c	= args[2];
			String d	= args[3];
			String e	= args[4];
			String f	= args[5];
			for (int i=0; i<loops; i++)
			{
				String s1	= a + b;
				String s2	= a + b + c;
				String s3	= a + b + c + d;
				String s4	= a + b + c + d + e;
				String s5	= a + b + c + d + e + f;
			}
			long time	= System.currentTimeMillis() - start;
			// One is added to the elapsed time to avoid dividing by zero when the loop takes under
			// a millisecond.
			long ops1	= (((long)loops) * 1000) / (time+1L);
			System.out.println("test 1) " + time + " = " + ops1 + " ops/s");
			start = System.currentTimeMillis();
			for (int i=0; i<loops; i++)
			{
				cat(a, b);
				cat(a, b, c);
				cat(a, b, c, d);
				cat(a, b, c, d, e);
				cat(a, b, c, d, e, f);
			}
			time	= System.currentTimeMillis() - start;
			long ops2	= (((long)loops) * 1000) / (time+1L);
			System.out.println("test 2) " + time + " = " + ops2 + " ops/s");
			System.out.println((ops2 * 100)/ops1 + "% faster");
		}
        System.out.println(Strings.replace("123 12323  12123", "123", "xxx"));
        System.out.println(Strings.replace("xxx xxxxx  xxxxx", "xxx", "123"));
        System.out.println(Strings.replace("xxx xxxxxx xxxxx", "xxx", "123"));
    }
}
