/*
 * Splits a string into lines that each fit a pixel width, measuring text with the given
 * FontMetrics and breaking at line-break positions from a BreakIterator for the locale. A segment
 * too wide on its own is split character by character. The constructors and setLocale build the
 * iterator from a copy of the locale, and breakString resets that iterator's text on each call.
 */
package com.wm.g11n.text;

import com.wm.g11n.ui.DEBUG;

import java.awt.FontMetrics;
import java.text.BreakIterator;
import java.util.Locale;
import java.util.Vector;

/** Use a BreakIterator to wrap the text */

public class WordWrapper {

	private Locale locale;
	private FontMetrics fm;
	private BreakIterator breakIterator;

	protected static final boolean debug = false;

	public WordWrapper(FontMetrics fm) {
		this( fm, Locale.getDefault() );
	}

	public WordWrapper(FontMetrics fm, Locale loc) {
		if (fm == null) { throw new IllegalArgumentException(); }
		if (loc == null ) {
			loc = new Locale("","");
		}

		this.fm = fm;
		locale = (Locale)loc.clone();

		breakIterator = BreakIterator.getLineInstance(locale);
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale loc) {
		if (loc == null) {
			loc = Locale.getDefault();
		}

		locale = (Locale)loc.clone();
		breakIterator = BreakIterator.getLineInstance(locale);
	}

	public FontMetrics getFontMetrics() {
		return fm;
	}

	public void setFontMetrics(FontMetrics fm) {
		if (fm == null) { throw new IllegalArgumentException(); }
		this.fm = fm;
	}

	// Return the list of lines
	public Vector breakString(String s, int width) {
		Vector v = new Vector();

		if (width < 0) { throw new IllegalArgumentException(); }
		if (s == null) { return null; }
		if (s.length() == 0) {
			v.add(s);
			return v;
		}
		if (width == 0) {
			v.add(s);
			return v;
		}
		// Strict less-than: a string exactly width pixels wide still goes through the break loop.
		if (fm.stringWidth(s) < width) {
			v.add(s);
			return v;
		}

		breakIterator.setText(s);
		int iStart = breakIterator.first();
		int iEnd = breakIterator.next();
		// iCurrent is the end of the longest fitting run since iStart, and iPrev is where the
		// current line began; when they are equal, no break fits yet.
		int iCurrent = iStart;
		int iPrev = iStart;

		while (iEnd != BreakIterator.DONE) {
			if (fm.stringWidth(s.substring(iStart, iEnd)) > width) {
				// This string is too wide

				// No usable break since the last line: break the word by characters
				if (iCurrent == iPrev) {
					// Grows the line one character at a time, then steps back one if it overshot,
					// keeping at least one character. Example: width 10 with 4-pixel characters
					// stops at 3 characters (12 pixels), then backs up to 2 (8 pixels).
					int len = -1;
					while ((iPrev <= s.length()) && (len < width)) {
						iPrev++;
						len = fm.stringWidth(s.substring(iStart, iPrev));
					}
					if ((len > width) && (iPrev - 1 > iStart)) {
						iPrev--;
					}
					iCurrent = iPrev;
				}

				v.add(s.substring(iStart, iCurrent) );
				DEBUG.println("adding(3) "+s.substring(iStart, iCurrent));

				// iEnd is not advanced here, so the same segment is measured again from the new
				// line start.
				iPrev = iCurrent;
				iStart = iCurrent;
			}
			else {
				// Break is ok
				iCurrent = iEnd;
				iEnd = breakIterator.next();
			}
		}

		// Add the last one
		v.add(s.substring(iStart));

		return v;
	}
}
