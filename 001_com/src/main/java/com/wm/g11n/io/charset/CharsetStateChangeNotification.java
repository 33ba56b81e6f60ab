package com.wm.g11n.io.charset;

/**
 * Thrown by a stateful decoder when bytes were consumed that only changed the shift state and
 * gave no character.
 */
public class CharsetStateChangeNotification extends Exception {

	/**
	 * When this is thrown, the counted bytes stay consumed and the new shift state is already set.
	 */
	private final int count;

	/**
	 * @param count the number of bytes consumed.
	 */
	public CharsetStateChangeNotification(int count) {
		super("charset state change: " + count + " byte(s)");
		this.count = count;
	}

	public int getCount() {
		return count;
	}
}
