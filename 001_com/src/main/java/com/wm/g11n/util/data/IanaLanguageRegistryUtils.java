package com.wm.g11n.util.data;

import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.util.encodingUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.CharacterIterator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The IanaLanguageRegistryUtils class builds the lookup data
 * for language, region, script and variants.  It does this
 * by parsing the IANA registry information from an ascii file.  Currently, this
 * parser is crude and very specific to the record format of the registry.
 * 
 * To build then, the options are as follow:
 * <ul><li>java com.wm.g11n.util.data.IanaLanguageRegistryUtils IanaRegistry.txt IanaRegistryData.java
 * <li>Reads the data from an IANA format version of registry information file,
                                 IanaRegistry.txt in this case 
 * <li>Writes the output data as the source of the IanaRegistryData resource bundle class </ul>
 */

public class IanaLanguageRegistryUtils {

	private static final String[] types = {"language", 
										"extlang", 
										"script", 
										"region", 
										"variant",
										"grandfathered",
										"redundant"
												   };

	public static final int TYPE = 0;
	public static final int CODE = 1;
	public static final int DESCRIPTION = 2;
	public static final int DATE = 3;
	public static final int ALIAS = 4;
	public static final int PREFIX = 5;

	public static final int LANGUAGE = 0;
	public static final int EXTLANG = 1;
	public static final int SCRIPT = 2;
	public static final int REGION = 3;
	public static final int VARIANT = 4;
	public static final int GRANDFATHERED = 5;
	public static final int REDUNDANT = 6;
	public static final int FILE_DATE = 7;


	private static long[][] primary_trie;
	private static long[] secondary_trie;

	/** "Map" from string to number */
	final static String indexString = "0123456789abcdefghijklmnopqrstuvwxyz-";

/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
 *
 * Utility Methods for parsing the registry file 
 *
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */


	/**
	 * Get the comment portion of a record.
	 * @param record The entire "record" line from the IANA file
	 */
	public static String getComment(String record) {
		if (record == null)
			return null;
		if (record.indexOf('#') < 0) {
			return "";
		} else {
			return record.substring(record.indexOf('#')).trim();
		}
	}


	/**
	 * get a date from a record.
	 */
	public static Date getDate(String record) {
		return com.wm.g11n.text.DateUtils.parseIso8601Date(getField(record,DATE));
	}
	
	public static int getType(String record) {
		String s = getField(record, TYPE);
		if (s == null)
			return -1;
		if (s.equals("date"))
			return FILE_DATE;
		for (int i = 0; i < types.length; i++) {
			if (s.equalsIgnoreCase(types[i]))
				return i;
		}
		return -1;
	}

	/**
	 * return whether the passed in String is of a particular type
	 * @param record The str for the line being looked at
	 * @param type the type to examine the line for
	 * @return boolean true if the record is of the passed in type
	 */
	
	public static boolean isType(String record, int type) {
		if (record == null)
			return false;
		if (type < LANGUAGE || type > FILE_DATE)
			return false;
		
		if (type == getType(record))
			return true;
		else
			return false;
	}

	/**
	 * return whether a line is a comment line or not
	 * @param line String the string to check
	 * @return boolean true iff the line is a comment line.
	 */
	public static boolean isCommentLine(String line) {
		if (line == null)
			return true;
		if (line.length() == 0) 
			return true;
		if (line.startsWith("#")) 
			return true;
		if (line.indexOf('#') >= 0) {
			String s = line.substring(0,line.indexOf('#')).trim();
			if (s.length() == 0) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Trim the comment from a line and get the requested information.
	 */
	public static String getField(String record, int field) {
		if (record == null) 
			return null;
		if (record.indexOf('#') >= 0) {
			record = record.substring(0,record.indexOf('#'));
			DEBUG.println("trimmed comment, record is: " + record);
		}

		StringTokenizer st = new StringTokenizer(record,";",false);
		if (st.countTokens() < field) return "";
		for (int i = 0, x = st.countTokens(); i < x; i++) {
			if (i == field) {
				String r = st.nextToken().trim();
				DEBUG.println("r:" +r);
				return r;
			}
			st.nextToken();
		}
		DEBUG.println(field + " " + st.countTokens() + " " + record);
		return "";
	}

	/**
	 * check to see whether the passed in string value exists in the registry data
	 * of the particular type
	 * @param value String the value to look for
	 * @param type int the type to look in
	 * @return boolean true iff the passed in value exists in the data
	 * for that type
	 */

	public static boolean check(String value, int type) {
		if (value == null || value.length() == 0)
			return false;

	  ResourceBundle resource = ResourceBundle.getBundle("com.wm.g11n.util.data.IanaRegistryData",new Locale("",""));

		switch (type) {
			case LANGUAGE:
			case SCRIPT:
			case REGION:
			case VARIANT: {
				String type_name = types[type];

				DEBUG.print("IanaLanguageRegistryUtils: check: " + type_name + " " + value );

				String pack = pack(value);
				if (pack == null)
					return false;
		
				long prim[][] = (long[][])resource.getObject(type_name + ".primary");
				long sec[] = (long[])resource.getObject(type_name + ".secondary");

				long target = Long.decode(pack).longValue();
				long closest = 0;
	
					// this does a linear search (!!) the initial set, ~10 values
				for (int i = 0; i < prim.length; i++) {
					if (prim[i][0] > target)
						break;
					closest = prim[i][1];
				}
	
				int j = (int)closest;
				long x=sec[j];
				int max=sec.length;

				DEBUG.print(" " + j + " " + x + " " + max + " " + target);
	
				while( x <= target && j < max) {
					x = sec[j];
					if (x == target) {
						DEBUG.println(" true");
						return true;
					}
					j++;
				}
				DEBUG.println(" false " + unpack(x+"") + " " + unpack(target+""));
				return false;
		} // case
	
		default: throw new IllegalArgumentException();
		} // switch
	}

	public static boolean checkGrandfathered(String value) {
		if( (value != null) && (value.length() != 0 )) {

			ResourceBundle resource = ResourceBundle.getBundle("com.wm.g11n.util.data.IanaRegistryData");
			String searchMe[] = resource.getStringArray("grandfathered");

			for(int i = 0; i<searchMe.length; i++) {
				if(value.equalsIgnoreCase(searchMe[i]))
					  return true;
			}
			return false;
		}
		else {
			 return false;
		}
	}

/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 *
 * Tool methods for building the data from hashsets 
 *
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	/**
	 * pack the 8 ASCII bits from a language file into the 6 bits needed
	 * by the subsequent trie algorithms.
	 *
	 * @param s The string to pack
	 */
	public static String pack(String s) {
		if (s == null)
			return null;
		else if (s.length() == 0)
			return null;
		else if (s.length() > 8)
			return null;


		s = s.toLowerCase().trim();
		long bits = 0;
		/*
	     * 0 => 0 = 000000
	     * 1 => 1
	     *       ...
	     * 9 => 9
	     * a => 10
	     *       ...
	     * z => 35
	     * - => 36
	     */

		StringCharacterIterator scI = new StringCharacterIterator(s);
		char c = scI.first();
		while(c != CharacterIterator.DONE) {
			int i = indexString.indexOf(c);
			if (i >= 0) 
				bits = (bits << 6) + i;
			c = scI.next();
		}
		return Long.toString(bits);
	}

	public static String unpack(String s) {
		long bits = Long.parseLong(s);
		StringBuffer result = new StringBuffer();
		if (bits == 0)
			return "";
		
		// the most bits that will be set is 48, load eight characters

		for (int i = 0; i < 8; i++) {
			long l = (bits & 0x0000003F); // & of 0000 0000 0000 0000 0011 1111
			bits = bits >> 6;
			if (l == 0)
				break;
			result.insert(0,indexString.charAt((int) l));
		}
		return result.toString();
	}

	private static boolean isRange(String range) {
		if (range.indexOf("..") > 0) {
			return true;
		}
		return false;
	}

	private static String getNextValue(String next) {
		char c[] = next.toCharArray();
		for (int i = c.length; i >  0; i--) {
			if (c[i - 1] < 'z') {
				c[i - 1]++;
				return new String(c);
			} else if (c[i - 1] == 'z') {
				c[i - 1] = 'a';
			}
		}
		return null;
	}


	private static Iterator getRangeIterator(String range) {
		if(range == null)
			return null;
		
		if (!isRange(range))
			return null;

		int i = range.indexOf("..");
		String start = range.substring( 0, i ).toLowerCase();
		String end = range.substring( i + 2 ).toLowerCase();

		Vector v = new Vector();
		while (start.compareTo(end) <= 0) {
			v.add(start);
			start = getNextValue(start);
			if (start == null)
				break;
		}
		return v.iterator();
	} 

	/**
	 * Build the primary and secondary tries for a HashSet of values.
	 * @param set HashSet the hashset to unpack
	 */
	public static void buildTrie(HashSet set) {
		if (set == null)
			throw new IllegalArgumentException();
		
		DEBUG.println("Building Trie (start)");
		Iterator i = set.iterator();
		TreeSet tmp = new TreeSet();
		Long j;
		String s;
		while (i.hasNext()) {
			s = (String) i.next();
			DEBUG.println(s);
			if (isRange(s)) {
				Iterator i2 = getRangeIterator(s);
				while (i2.hasNext()) {
					String s2 = (String) i2.next();
					j = Long.decode(pack(s2));
					tmp.add(j);
					DEBUG.println(" * " + s2);
				}
			} else {
				j = Long.decode(pack(s));
				tmp.add(j);
			}
		}
		DEBUG.println("R1: " + tmp.size() + " entries.");

		int size = tmp.size();
		int ssize = 10;
		
		int denomination = size / ssize;
		Iterator o = tmp.iterator();
		int pos = 0;

		secondary_trie = new long[tmp.size()]; // init the size of this, easy

		if (denomination == 0) {
			primary_trie = new long[1][2]; // always a 1x2 table.
//			we're using a long for primary and a long for secondary
		} else {
			primary_trie = new long[ssize][2]; 
		}

		while (o.hasNext()) {
			Long key = (Long) o.next();
			secondary_trie[pos++] = key.longValue();

			if (denomination == 0) {
				if (pos == 0) {
					primary_trie[0][0] = key.longValue();
					primary_trie[0][1] = pos - 1;
				}
			}
			else {
				if (pos % denomination == 0 && pos / denomination <= ssize) {
					primary_trie[pos / denomination - 1][0] = key.longValue();
					primary_trie[pos / denomination - 1][1] = pos - 1;
					DEBUG.println((pos / denomination) + ":" + key + " " + pos);
				}
			}
		}
		DEBUG.println("(success)");
	}
		
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 *
	 * Write out support 
	 *
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	private static void writeArrays(Writer w, String type) {
		try {
			int secondaryLength = secondary_trie.length;
			int primaryLength = primary_trie.length;
			w.write("{\"" + type + ".primary\", new long[][] {");
			for (int i = 0; i < primaryLength; i++) {
				w.write("{");
				for (int j = 0; j <2; j++) {
					if (j == 1)	
						w.write(',');
					w.write(Long.toString(primary_trie[i][j]) + "L");
				}
				if (i < primaryLength - 1)
					w.write("},");
				else
					w.write("}");
			}
			w.write("}},\n");
			w.write("{\"" + type + ".secondary\", new long[] {");
			for (int i = 0; i < secondaryLength; i++) {
				w.write(Long.toString(secondary_trie[i]) + "L");
				if (i < secondaryLength - 1)
					w.write(',');
				if (i % 15 == 0)
					w.write('\n');
			}	
			w.write("}},\n");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	private static void writeHashSet(Writer w, HashSet set, String name) {
		try {
			w.write("{\"" + name + "\", new String[] {");
			Iterator it = set.iterator();
			while(it.hasNext()) {
				String s = (String)it.next();
				String unicode = encodingUtils.native2ascii(s);
				w.write("\"" + unicode + "\",");
			}
			w.write("}},\n");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}



	/**
	 * Read the registry file and write the resource bundle source.
	 * @param args the registry input file and the output file
	 */
	public static void main(String[] args) {

		try {
			HashSet languages = new HashSet();
			HashSet scripts = new HashSet();
			HashSet regions = new HashSet();
			HashSet variants = new HashSet();
			HashSet redundants = new HashSet();
			HashSet grandfathereds = new HashSet();
			
			File inFile = new File(args[0]);
			if (!inFile.exists())
				System.exit(0);
			FileReader fr = new FileReader(inFile);
	
			File outFile = new File(args[1]);
			FileWriter fw = new FileWriter(outFile);
	
			BufferedReader i = new BufferedReader(fr);
	
			Date file_date = new Date();
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",new Locale("",""));

	
			while (i.ready()) {
				String record = i.readLine();
				System.out.println("record: " + record);
				if (isCommentLine(record))
					continue;
				
	// This is the file date, special handling
				if (isType(record, FILE_DATE)) {
					file_date = com.wm.g11n.text.DateUtils.parseIso8601Date(getField(record, CODE));
					continue;
				}
	
	
				switch (getType(record)) {
					case LANGUAGE:
						languages.add(getField(record, CODE));
						break;
					case SCRIPT:
						scripts.add(getField(record, CODE));
						break;
					case REGION:
						regions.add(getField(record, CODE));
						break;
					case VARIANT:
						variants.add(getField(record, CODE));
						break;
					case GRANDFATHERED:
						grandfathereds.add(getField(record,CODE));
						break;
					case REDUNDANT:
						redundants.add(getField(record,CODE));
						break;
				} // switch
			}

			writePreamble(fw);
			buildTrie(languages);

			DEBUG.println("language arrays\n");
			writeArrays(fw, "language");

			buildTrie(scripts);

			DEBUG.println("script arrays\n");
			writeArrays(fw, "script");
	
			buildTrie(regions);
	
			DEBUG.println("region arrays\n");
			writeArrays(fw, "region");

			buildTrie(variants);

			DEBUG.println("variant arrays\n");
			writeArrays(fw, "variant");

			writeHashSet(fw, redundants, "redundant");
			writeHashSet(fw, grandfathereds, "grandfathered");

			fw.write("{\"registry.date\",\"" + formatter.format(file_date) + "\"}\n");
	
			writePostAmble(fw);

		  	fw.flush();
		  	fw.close();
		  	i.close();
		  	fr.close();
	
		  System.exit(0);

		} catch(FileNotFoundException fnfe) {

		} catch (IOException ioe) {

		}
	}

	private static void writePreamble(Writer w) {
		try {
			w.write("package com.wm.g11n.util.data;\n");
			w.write("import java.util.ListResourceBundle;\n");
			w.write("/* This class auto generated by IanaLanguageRegistry Utils--Do not edit */\n\n");
			w.write("public class IanaRegistryData extends ListResourceBundle {");
			w.write("\n\n\n\tprivate Object[][] contents = {");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	private static void writePostAmble(Writer w) {
		try {
			w.write("};\n\n\n");

		    w.write("   public Object[][] getContents() { return contents; }");

		    w.write("\n\n}");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

}
