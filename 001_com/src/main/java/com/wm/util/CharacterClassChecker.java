package com.wm.util;

/**
 * The character classes of XML names (XML 1.0 fifth edition, without the colon).
 */
public class CharacterClassChecker {

    /** @return whether c may start an NCName. */
    public boolean isNCNameStartChar(int c) {
        // c is a code point, not a char, so supplementary characters up to 0xEFFFF pass. Gaps such
        // as 0xD7, 0xF7 and 0x37E are left out on purpose.
        return (c >= 'A' && c <= 'Z') || c == '_' || (c >= 'a' && c <= 'z')
            || (c >= 0xC0 && c <= 0xD6) || (c >= 0xD8 && c <= 0xF6) || (c >= 0xF8 && c <= 0x2FF)
            || (c >= 0x370 && c <= 0x37D) || (c >= 0x37F && c <= 0x1FFF) || (c >= 0x200C && c <= 0x200D)
            || (c >= 0x2070 && c <= 0x218F) || (c >= 0x2C00 && c <= 0x2FEF) || (c >= 0x3001 && c <= 0xD7FF)
            || (c >= 0xF900 && c <= 0xFDCF) || (c >= 0xFDF0 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0xEFFFF);
    }

    /** @return whether c may stand in an NCName after its first character. */
    public boolean isNCNameChar(int c) {
        // Digits, '-', '.', 0xB7 and the combining marks may follow the first character but never
        // start a name.
        return isNCNameStartChar(c) || c == '-' || c == '.' || (c >= '0' && c <= '9') || c == 0xB7
            || (c >= 0x300 && c <= 0x36F) || (c >= 0x203F && c <= 0x2040);
    }
}
