package com.wm.g11n.util;

import java.util.Arrays;

/**
 * Lookups in the code tables of the kit. A plain list is searched by binary search, so it is
 * kept sorted (see prepare); a table is a list of rows whose first column is the key.
 * Strings match exactly, in their case.
 */
public class ArrayUtils {

	/**
	 * @return a sorted copy of the list, ready for contains(String[], String).
	 */
	public static String[] prepare(String[] list) {
		// The clone is sorted, not the argument, so the caller's array keeps its order.
		String[] sorted = list.clone();
		Arrays.sort(sorted);
		return sorted;
	}

	/**
	 * @param sorted a list in ascending order.
	 */
	public static boolean contains(String[] sorted, String s) {
		// Null is answered before the search, because String.compareTo throws on a null key. An
		// unsorted list gives undefined answers.
		return s != null && Arrays.binarySearch(sorted, s) >= 0;
	}

	/**
	 * @return the index of the first row whose first column is s; -1 if none.
	 */
	public static int getIndex(String[][] table, String s) {
		// This is a linear scan, so on duplicate keys the first row wins. A null s never matches.
		for (int i = 0; i < table.length; i++)
			if (table[i][0].equals(s))
				return i;
		return -1;
	}

	public static boolean contains(String[][] table, String s) {
		return getIndex(table, s) != -1;
	}

	/**
	 * @return the second column of the row whose first column is s; "" if none.
	 */
	public static String getString(String[][] table, String s) {
		int i = getIndex(table, s);
		// A row whose second column is "" reads the same as no row; use contains to tell the two
		// apart.
		return i == -1 ? "" : table[i][1];
	}
}
