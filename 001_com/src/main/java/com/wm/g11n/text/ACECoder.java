package com.wm.g11n.text;

import java.text.ParseException;

/**
 * An ASCII compatible encoding (ACE) of Unicode strings, as used for internationalized domain
 * names. In Java mode a coder writes identifiers that are legal Java names.
 */
public abstract class ACECoder {

	protected boolean javaMode;

	public abstract String getDisplayName();

	public abstract String encode(String s) throws ParseException;

	public abstract String decode(String s) throws ParseException;

	public abstract boolean coderHasJavaMode();

	public abstract String getUnencodedChars();

	public abstract void addUnencodedCharacter(Character c);

	public abstract void setUnencodedChars(String chars);

	/**
	 * The flag is stored whether or not coderHasJavaMode returns true.
	 */
	public void setJavaMode(boolean b) {
		javaMode = b;
	}

	public boolean getJavaMode() {
		return javaMode;
	}
}
