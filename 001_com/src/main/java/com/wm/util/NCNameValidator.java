package com.wm.util;

/**
 * Checks that a name is an NCName (an XML name without a colon).
 */
public class NCNameValidator {

    private final CharacterClassChecker checker;

    public NCNameValidator(CharacterClassChecker checker) {
        this.checker = checker;
    }

    /** @return whether name is a non-empty NCName. */
    public boolean validate(String name) {
        // Null and empty strings are never valid names.
        if (name == null || name.length() == 0)
            return false;
        for (int i = 0; i < name.length(); ) {
            // The walk goes by code point so a surrogate pair is checked as one character. i then
            // advances by that character's char count.
            int c = name.codePointAt(i);
            if (i == 0 ? !checker.isNCNameStartChar(c) : !checker.isNCNameChar(c))
                return false;
            i += Character.charCount(c);
        }
        return true;
    }
}
