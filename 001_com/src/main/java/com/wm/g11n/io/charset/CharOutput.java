package com.wm.g11n.io.charset;

import java.nio.CharBuffer;

/**
 * The chars a decoder writes. They go into the output buffer set; chars that don't fit are
 * kept (left over) and written first on the next flush() or setOutput().
 */
public class CharOutput {

	private CharBuffer out;
	private final StringBuffer leftOver = new StringBuffer();

	public void setOutput(CharBuffer out) {
		this.out = out;
		flush();
	}

	public void put(String s) {
		for (int i = 0; i < s.length(); i++) {
			// Once chars are left over, new ones queue behind them so the order is kept.
			if (leftOver.length() == 0 && out != null && out.hasRemaining())
				out.put(s.charAt(i));
			else
				leftOver.append(s.charAt(i));
		}
	}

	/**
	 * Writes as many left over chars as fit.
	 */
	public void flush() {
		// Without an output buffer, left over chars stay queued.
		if (out == null)
			return;
		int n = Math.min(leftOver.length(), out.remaining());
		// For example, 5 left over chars and 2 free writes 2 and keeps 3.
		out.put(leftOver.substring(0, n));
		leftOver.delete(0, n);
	}

	public boolean hasLeftOverChars() {
		return leftOver.length() > 0;
	}

	public boolean hasRemaining() {
		return leftOver.length() == 0 && out != null && out.hasRemaining();
	}

	public void reset() {
		leftOver.setLength(0);
	}
}
