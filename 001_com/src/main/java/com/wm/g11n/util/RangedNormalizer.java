package com.wm.g11n.util;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.lang.UProperty;
import com.ibm.icu.text.Normalizer2;

import java.util.HashSet;
import java.util.Set;

/**
 * Normalizes text composed (mode 1), decomposed (2) or compatibility composed (3); mode 0
 * leaves it. Characters whose compatibility decomposition is of one of the classes added
 * (Unicode decomposition types such as "final", "font", "vertical") are folded to their
 * compatibility form in every mode; digits of any script are folded to ASCII digits on request.
 */
public class RangedNormalizer {

	/**
	 * A mode outside 0 to 3 skips the final normalization but, not being 0, still folds the
	 * compatibility classes.
	 */
	private int mode = 1;
	private boolean foldDigits;
	private final Set compatClasses = new HashSet();

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setFoldDigits(boolean foldDigits) {
		this.foldDigits = foldDigits;
	}

	public boolean getFoldDigits() {
		return foldDigits;
	}

	/**
	 * @param name a decomposition type name, for example "final" or "font".
	 */
	public void addCompatClassByName(String name) {
		// ICU throws IllegalArgumentException for a name that is not a decomposition type.
		compatClasses.add(Integer.valueOf(UCharacter.getPropertyValueEnum(UProperty.DECOMPOSITION_TYPE, name)));
	}

	public String normalize(String s) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); ) {
			// The loop walks by code point, so a supplementary character advances i by 2 and is
			// handled as one unit.
			int cp = s.codePointAt(i);
			i += Character.charCount(cp);
			// Digit folding comes before class folding, so a digit is folded to ASCII whatever its
			// decomposition type. For example, U+0664 ARABIC-INDIC DIGIT FOUR gives '4'.
			if (foldDigits && UCharacter.getType(cp) == UCharacter.DECIMAL_DIGIT_NUMBER)
				sb.append((char) ('0' + UCharacter.digit(cp)));
			else if (mode != 0 && compatClasses.contains(Integer.valueOf(UCharacter.getIntPropertyValue(cp, UProperty.DECOMPOSITION_TYPE))))
				sb.append(Normalizer2.getNFKDInstance().normalize(UCharacter.toString(cp)));
			else
				sb.appendCodePoint(cp);
		}
		// The final form is applied to the whole buffer after folding, so folded characters are
		// normalized too.
		switch (mode) {
		case 1:
			return Normalizer2.getNFCInstance().normalize(sb);
		case 2:
			return Normalizer2.getNFDInstance().normalize(sb);
		case 3:
			return Normalizer2.getNFKCInstance().normalize(sb);
		default:
			return sb.toString();
		}
	}
}
