package com.wm.g11n.io.charset;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class CharsetData 
{	
  /**
   * Strips surrounding double quotes from a helper class name.
   */
    protected static String fixHelperName(String helperClassName)
    {
        int s, e;
        if(helperClassName==null || helperClassName.length()==0)
            return helperClassName;
        s = 0;
        e = helperClassName.length();
        // Each quote is stripped independently; a lone quote, or just "\"\"", leaves an empty
        // string.
        if(helperClassName.charAt(s)=='\"')
            s++;
        if(helperClassName.charAt(e-1)=='\"')
            e--;
        if(e<=s)
            return "";
        return helperClassName.substring(s, e);
    }
  /****************************************************/
	protected int m_Version;
	protected int m_MinBytePerChar;
	protected byte m_MaxBytePerChar;
	protected String m_EncodingFamily; // one of SBCS, MBCS, DBCS		
	protected String m_ConverterClass; // defines the converter class
	protected byte[] m_SubstitutionSequence;
	protected DecodeStateTable m_DecodeStateTable = null;
	protected EncodeMap m_EncodeMap = null;
    protected String helperClassName;
    protected NtoMMap m_NtoMMappings;

	/**
	 * Single Byte Character Set, deals with a one to one mapping table
	 */
	public static final String SBCS = "SBCS";	
	/**
	 * Multi Byte Character Set, deals with conversion from single and double byte too
	 */
	public static final String MBCS = "MBCS";	
	/**
	 * Double Byte Character Set, conversion from double byte to unicode, etc.
	 */
	public static final String DBCS = "DBCS";	
	/**
	 * EBCDIC Stateful, special converter handling stateful ebcdic tables
	 */
	public static final String EBCDIC_STATEFUL = "EBCDIC_STATEFUL";	
	
	/**
	 * Contains last retrieved CharsetData
	 */
	private static volatile Object[] cache = null;
	
	/**
	 * Only the most recently loaded location is cached, as a single array so readers see encoding
	 * and data together.
	 */
	private static CharsetData cache(String encoding, CharsetData cd)
	{
		cache = new Object[]{encoding, cd};
		return cd;
	}
	
	/**
	 * reads a byte array with preceding int defining the size
	 */
	public static byte[] readByteArray(DataInputStream din) throws IOException
	{
		int size = din.readInt();
		byte[] a = new byte[size];
		for(int i = 0; i< size; i++)
			a[i] = din.readByte();
		return a;
	}
	
	public static final int[] readIntArray(DataInputStream in) throws IOException
	{
		int size = in.readInt();
		int[] a = new int[size];
		for(int i = 0; i< size; i++)
			a[i] = in.readInt();
		return a;
	}
	
	public static final char[] readCharArray(DataInputStream in) throws IOException
	{
		int size = in.readInt();
		char[] a = new char[size];
		for(int i = 0; i< size; i++)
			a[i] = in.readChar();
		return a;
	}

	/**
	 * reads an ascii string preceeded by a byte defining the size.
	 */	
	public static final String readASCIIString(DataInputStream in) throws IOException
	{
		// The length is a signed byte, so a length byte of 128 or more reads as negative and the
		// allocation throws.
		int size = in.readByte();
		byte[] a = new byte[size];
		// A single read may return fewer bytes than requested; the rest of the array then stays
		// zero.
		in.read(a);
		return new String(a, "ASCII");
	}

	/**
	 * reads a unicode string preceeded by a byte defining the size.
	 */	
	public static final String readUnicodeString(DataInputStream in) throws IOException
	{
		int size = in.readByte();
		char[] a = new char[size];
		for(int i = 0; i< size; i++)
			a[i] = (char)in.readInt();
		return new String(a);
	}
	
	/**
	 * loads the data from the given url location
	 * @param location
	 * @return
	 * @throws IOException
	 */
	public static CharsetData load(String location) throws IOException
	{
		URL url = new URL(location);
		Object[] data = cache;
		// The URL is parsed before the cache check, so a malformed location throws even if it
		// would match the cache.
		if(data!=null && data[0].equals(location))
			return (CharsetData)data[1];

		InputStream is = null;										
		// Only file and jar URLs get a stream; any other protocol leaves is null.
		if(url.getProtocol().equals("file"))
			is = new FileInputStream(URLDecoder.decode(url.getPath().replace("+", "%2B"), "UTF-8"));
		else if(url.getProtocol().equals("jar"))
		{
		    JarURLConnection cnx = (JarURLConnection) url.openConnection();
		    JarFile f = cnx.getJarFile();
		    JarEntry e = cnx.getJarEntry();
		    is = f.getInputStream(e);
		}
		BufferedInputStream bis = new BufferedInputStream(is);
		DataInputStream in = new DataInputStream(bis);
		try {
		// the header holds version, min and max bytes per char, the
		// substitution sequence, converter class and encoding family;
		// from version 2 on the helper class name and the N-M mappings follow
		CharsetData cd = new CharsetData();
		// Field order must match the data file exactly; each read consumes the next bytes of the
		// stream.
		cd.m_Version = in.readByte();
		cd.m_MinBytePerChar = in.readByte();
		cd.m_MaxBytePerChar = in.readByte();
		cd.m_SubstitutionSequence = CharsetData.readByteArray(in);
		cd.m_ConverterClass = CharsetData.readASCIIString(in);
		cd.m_EncodingFamily = CharsetData.readASCIIString(in);		
		
		cd.m_DecodeStateTable = new DecodeStateTable(in);
		// The encode map's layout depends on the max bytes per char just read.
		cd.m_EncodeMap = new EncodeMap(cd.m_MaxBytePerChar, in);
		if(cd.m_Version >= 2)
		{				
  			cd.helperClassName = CharsetData.readASCIIString(in);
            cd.helperClassName = fixHelperName(cd.helperClassName);
			// read all n to m mappings
			int i=0, n = in.readInt();
			while(i<n)
			{
				if(cd.m_NtoMMappings==null)
					cd.m_NtoMMappings = new NtoMMap();
				
				String from = CharsetData.readUnicodeString(in);
				byte[] to = CharsetData.readByteArray(in);
				int mode = in.readByte();
				// Every entry is read in full even when its source string is empty, to keep the
				// stream aligned.
				if(from!=null && from.length()>0)
				{
					// Mode 0 or 1 adds an encoding mapping; mode 0 or 3 adds a decoding mapping,
					// so mode 0 registers both directions.
					if(mode<=1)
						cd.m_NtoMMappings.add(from, to);
					if(mode==0 || mode==3)
						cd.m_DecodeStateTable.addMultiCharValues(to, from);
				}
				i++;
			}			
		}else
		{
			cd.helperClassName = null;
		}
		return cache(location, cd);
		} finally {
			in.close();
		}
	}
		
	/**
	 * @return Returns the m_DecodeStateTable.
	 */
	public DecodeStateTable getDecodeStateTable()
	{
		return m_DecodeStateTable;
	}
	/**
	 * @return Returns the m_EncodeMap.
	 */
	public EncodeMap getEncodeMap()
	{
		return m_EncodeMap;
	}
	
	public NtoMMap getNtoMMap()
	{
		return m_NtoMMappings;
	}

	/**
	 * @return Returns the m_Version.
	 */
	public int getVersion()
	{
		return m_Version;
	}

	/**
	 * @return Returns the m_MinBytePerChar.
	 */
	public int getMinBytesPerChar()
	{
		return m_MinBytePerChar;
	}
	/**
	 * @return Returns the m_MaxBytePerChar, or 4 for EBCDIC stateful converters.
	 */
	public int getMaxBytesPerChar()
	{
		// Stateful EBCDIC reports 4 bytes per char, covering a shift byte plus a double-byte char
		// plus a shift back.
		if (m_ConverterClass.equalsIgnoreCase("EBCDIC_STATEFUL")) {
			return 4;	
		} else {
			return m_MaxBytePerChar;
		}
	}
	/**
	 * @return Returns the m_ConverterClass.
	 */
	public String getConverterClass()
	{
		return m_ConverterClass;
	}
	/**
	 * @return Returns the m_EncodingFamily.
	 */
	public String getEncodingFamily()
	{
		return m_EncodingFamily;
	}

	/**
	 * returns the substitution sequence
	 * @return
	 */
	public byte[] getSubstitutionSeq()
	{
		return m_SubstitutionSequence;
	}
	
	/**
	 * returns the helper class name according its version
	 * @return
	 */
	public String getHelperClassName()
	{		
		if(helperClassName!=null && helperClassName.length() != 0)
			return helperClassName;
		if(m_ConverterClass.equalsIgnoreCase("EBCDIC_STATEFUL"))
			return "com.wm.g11n.io.charset.CharsetHelperEbcdicStateful";
		return "com.wm.g11n.io.charset.CharsetHelperSimple";					
	}
	
	/**
	 * converts a set of bytes into a String representation
	 * @param b
	 * @return
	 */
	protected static String bytes2ASCII(byte[] b)
	{
		StringBuffer s = new StringBuffer();
		for(int i=0; i<b.length; i++)
		{
			s.append("0x");
			String hex = Integer.toHexString(b[i]&0xff).toUpperCase(); 
			// Pads to two hex digits, e.g. byte 0x0A prints as "0x0A ".
			for(int j=2; j>hex.length();j--)
				s.append('0');
			s.append(hex + " ");
		}
		return s.toString();
	}
	
	/**
	 * Converts every character into its \\uXXXX unicode escape representation.
	 * @param s
	 * @return
	 */
	protected static String native2ASCII(String s)
	{
		StringBuffer b = new StringBuffer();		
		for(int i=0; i<s.length(); i++)	{
			char c = s.charAt(i);			
			b.append("\\u");
			String hex = Integer.toHexString((int)c).toUpperCase(); 
			for(int j=4; j>hex.length();j--)
				b.append('0');
			b.append(hex);
		}		
		return b.toString();
	}
}
