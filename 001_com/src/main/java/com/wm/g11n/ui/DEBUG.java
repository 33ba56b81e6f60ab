package com.wm.g11n.ui;

/**
 * Debug output of the globalization kit. It is off unless the system property
 * <code>com.wm.g11n.debug</code> is set to a level above 0; then messages go to System.err.
 * A message given with a level is printed only when that level is not above the one set.
 */
public final class DEBUG {

	/**
	 * Read once when the class loads. An unset or non-numeric property gives 0, and later changes
	 * have no effect.
	 */
	private static final int LEVEL = Integer.getInteger("com.wm.g11n.debug", 0).intValue();

	private DEBUG() {
	}

	/**
	 * @return <code>true</code> while debugging is on.
	 */
	public static boolean VALUE() {
		return LEVEL > 0;
	}

	public static void print(String s) {
		// Printed at any level above 0.
		if (VALUE())
			System.err.print(s);
	}

	public static void println(Object o) {
		if (VALUE())
			System.err.println(o);
	}

	public static void println(String s, int level) {
		// For example, with level 2 set, messages of level 2 or below print.
		if (VALUE() && level <= LEVEL)
			System.err.println(s);
	}
}
