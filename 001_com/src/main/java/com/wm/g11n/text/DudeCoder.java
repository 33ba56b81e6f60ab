package com.wm.g11n.text;

import java.text.ParseException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A Coder implementation with the DUDE ACE format. This class can both
 * encode a String into a DUDE ACE-formatted String, and decode a
 * string from a DUDE ACE format into it's own.
 * 
 */
public class DudeCoder extends ACECoder {
    private CharSet unencodeChars;

    private static final char ESCAPE_IN = '$';

    private static final char ESCAPE_OUT = '_';

    /**
     * Prefixed on output and stripped on input only when javaMode is off.
     */
    private static final String signature = "dq--";

    /**
     * Thirty-two symbols: indexes 0 to 15 end a digit group, and 16 to 31 carry the continuation
     * bit. The letters l, o, and the digits 0 and 1 are left out.
     */
    private static final char base32[] = { 'a', 'b', 'c', 'd', 'e', 'f', 'g',
            'h', 'i', 'j', 'k', 'm', 'n', 'p', 'q', 'r', 's', 't', 'u', 'v',
            'w', 'x', 'y', 'z', '2', '3', '4', '5', '6', '7', '8', '9' };

    private static ResourceBundle nxlBundle = ResourceBundle
            .getBundle("com.wm.g11n.resources.AceMessagesNXL");

    /**
     * Constructor for a DudeCoder object. The unencoded characters are read
     * from the resource bundle, or a default set is used.
     */
    public DudeCoder() {
        try {
            unencodeChars = new CharSet(nxlBundle
                    .getString("unencoded.characters"));
        } catch (MissingResourceException mre) {
            // use default
            unencodeChars = new CharSet("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789@%-");
        }
    }

    /**
     * Returns the coder's developer-defined name
     * 
     * @return The display name (String) for this DudeCoder instance
     */
    public String getDisplayName() {
        return "DUDE";
    }

    /**
     * Returns a String, representing the encoded form of the provided origStr
     * String
     * 
     * @param origStr
     *            The String to be Encoded
     * @return An encoded version of the passed in String.
     * @exception ParseException
     *                Exception thrown when a String is parsed for which invalid data input or unexpected tokens is
     *                found
     */
    public String encode(String origStr) throws ParseException {
        try {
            return encodeACE(origStr);
        } catch (ParseException pe) {
            throw pe;
        }
    }

    /**
     * Returns a String, representing the decoded form of the provided
     * encodedStr String
     * 
     * @param encodedStr
     *            The String to be Decoded
     * 
     * @return A decoded version of the passed in String.
     * 
     * @exception ParseException
     *                Exception thrown when a String is parsed for which invalid data input or unexpected tokens is
     *                found
     */
    public String decode(String encodedStr) throws ParseException {
        try {
            return decodeACE(encodedStr);
        } catch (ParseException pe) {
            throw pe;
        }
    }

    /**
     * Returns a String, representing the characters for which encoding will not
     * be tried upon.
     * 
     * @return A String representing characters for which encoding will not be
     *         tried upon.
     */
    public String getUnencodedChars() {
        return unencodeChars.toString();
    }

    /**
     * Adds the specified character to the set of characters for which encoding
     * will not be tried upon.
     * 
     * @param c
     *            A character added to the list of character for which encoding
     *            will not be tried upon.
     */
    public void addUnencodedCharacter(Character c) {
        unencodeChars.add(c.charValue());
    }

    /**
     * Sets the characters for which encoding will not be tried upon to what is
     * given in s.
     * 
     * @param s
     *            A set of characters for which encoding will not be tried upon.
     */
    public void setUnencodedChars(String s) {
        unencodeChars.clear();
        // Stops at the first character already present, so the remainder of s is dropped.
        unencodeChars.addAll(s);
    }

    private String encodeACE(String s) throws ParseException {
        int pos = containsControls(s);
        if (pos != -1) {
            throw new ParseException(s, pos);
        }
        boolean escaped = false;
        // Each character is XORed with the one before it; the first is XORed with 0x60. So a
        // character near the previous one encodes in few digits.
        int last = '`'; /* initial value is ASCII 0x60 */
        StringBuffer buf = new StringBuffer();

        if (!javaMode) {
            buf.append(signature);
        }

        char[] ca = s.toCharArray();

        for (int n = 0; n < ca.length; n++) {

            // Pass-through characters are kept literally only in javaMode; otherwise every
            // character is encoded.
            if (unencodeChars.contains(ca[n]) && javaMode) {
                if (!escaped) {
                    buf.append(ca[n]);
                } else {
                    escaped = false;
                    buf.append(ESCAPE_OUT);
                    buf.append(ca[n]);
                }
                continue;
            } /*
               * else go to the rest of the loop..
               */

            if (!escaped && javaMode) {
                escaped = true;
                buf.append(ESCAPE_IN);
            }

            // Example: with last = 0x60 and 'a' (0x61), i = 1, giving one nibble, base32[1] = 'b'.
            // For i = 0x123, the result is three nibbles: base32[0x11], base32[0x12],
            // base32[0x03].
            int i = last ^ ca[n];
            int length = 1;

            for (int sh = i >> 4; sh != 0; sh >>= 4) {
                length++;
            }
            char[] array = new char[length];
            // Only the final nibble lacks the 0x10 bit, and that marks the end of this character.
            array[array.length - 1] = base32[i & 0x0f];

            int index = array.length - 1;

            // leading nibbles carry the continuation bit 0x10
            for (index--; index >= 0; index--) {
                i >>= 4;
                array[index] = base32[0x10 | i & 0x0f];
            }

            for (int k = 0; k < array.length; k++) {
                buf.append(array[k]);
            }

            last = ca[n];
        } // end of for (int n = 0;...

        // Closes the last escaped run so that the decoder returns to literal mode.
        if (escaped && javaMode) {
            buf.append(ESCAPE_OUT);
        }
        return buf.toString();
    }

    private String decodeACE(String s) throws ParseException {
        boolean escaped = false;
        if (!javaMode) {
            // Outside javaMode the whole input is treated as encoded, with no escape characters.
            escaped = true;
            if (s.startsWith(signature)) {
                s = s.substring(signature.length());
            }
        }
        int last = '`'; /* initial value is ASCII 0x60 */
        StringBuffer buf = new StringBuffer();

        char[] sCharArray = s.toCharArray();
        for (int n = 0; n < sCharArray.length; n++) {
            if (sCharArray[n] == ESCAPE_IN) {
                if (escaped) {
                    escaped = false;
                } else {
                    escaped = true;
                }
            } else if (sCharArray[n] == ESCAPE_OUT) {
                if (escaped) {
                    escaped = false;
                } else {
                    // A '_' outside an escaped run is kept as a literal character.
                    buf.append(sCharArray[n]);
                }
            } else {
                if (escaped) {
                    try {
                        int x, sum;
                        char c;
                        c = sCharArray[n];
                        sum = 0;
                        do {
                            x = baseDecode(c);
                            if (x >= 0) {
                                sum = sum << 4 | x & 0x0F;
                            }
                            // A digit below 16 ends the character. Running past the end throws
                            // a ParseException.
                            if (x >> 4 == 0) {
                                break;
                            }
                            if (n + 1 >= sCharArray.length) {
                                throw new ParseException(s, n);
                            }
                            n++;
                            c = sCharArray[n];
                        } while (true);
                        last ^= sum;
                        buf.append(new Character((char) last));
                    } catch (IllegalArgumentException iae) {
                        // Bad character in input; throw up a parse exception
                        throw new ParseException(s, n);
                    }
                } else
                    buf.append(sCharArray[n]);
            }
        } // end of for n = 0;

        return buf.toString();
    }

    /**
     * Inverts base32: '2' to '9' map to 24 to 31, 'a' to 'k' to 0 to 10, 'm' and 'n' to 11 and 12,
     * and 'p' to 'z' to 13 to 23. The branches test from the top down, so order matters. 'l' is
     * not rejected and maps to 10, the same as 'k'. 'o' maps to 12, the same as 'n'.
     */
    private int baseDecode(int c) throws IllegalArgumentException {
        if (c < 50)
            throw new IllegalArgumentException();
        if (c <= 57)
            return c - 26;
        if (c > 122)
            throw new IllegalArgumentException();
        if (c >= 111)
            return c - 99;
        if (c >= 108)
            return c - 98;
        if (c >= 97)
            return c - 97;
        throw new IllegalArgumentException();
    }

    private int containsControls(String src) {
        // see if there are any characters in src that are controls
        char[] ca = src.toCharArray();

        for (int i = 0; i < ca.length; i++) {
            // Control characters are rejected before encoding, with the error offset pointing at
            // the first one.
            if (Character.isISOControl(ca[i]))
                return i;
        }
        return -1;
    }

    /**
     * Returns a boolean, indicating if this coder recognizes and supports the java mode.
     * 
     * @return boolean, true if the coder recognizes and supports the java mode
     */
    public boolean coderHasJavaMode() {
		return true;
	} // end of coderHasJavaMode

}
