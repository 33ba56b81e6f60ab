package com.wm.g11n.text;

import java.text.ParseException;
import java.util.ResourceBundle;

/**
 * Base32 as used by the RACE and LACE encodings: the alphabet a-z, 2-7, five bits a character,
 * the last character padded with zero bits, no padding characters. Decoding ignores case.
 */
public class Base32 {

	private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz234567";

	public static String encode(byte[] data) {
		// Capacity is ceil(8n/5). For example, 2 bytes (16 bits) give 4 characters, the last
		// padded with 4 zero bits.
		StringBuffer sb = new StringBuffer((data.length * 8 + 4) / 5);
		int buffer = 0, bits = 0;
		for (int i = 0; i < data.length; i++) {
			// Only the low bits of buffer are used, so bits shifted out of the int do no harm.
			buffer = (buffer << 8) | (data[i] & 0xff);
			bits += 8;
			while (bits >= 5) {
				bits -= 5;
				sb.append(ALPHABET.charAt((buffer >> bits) & 31));
			}
		}
		if (bits > 0)
			sb.append(ALPHABET.charAt((buffer << (5 - bits)) & 31));
		return sb.toString();
	}

	public static byte[] decode(String s) throws ParseException {
		// A last character that completes no byte can't come from encode.
		if ((s.length() * 5) % 8 >= 5)
			throw error("errorCanonicalLength", s.length());
		// For example, 4 characters (20 bits) give 2 bytes and 4 pad bits.
		byte[] out = new byte[s.length() * 5 / 8];
		int buffer = 0, bits = 0, n = 0;
		for (int i = 0; i < s.length(); i++) {
			int v = ALPHABET.indexOf(Character.toLowerCase(s.charAt(i)));
			if (v < 0)
				throw error("errorInvalidChar", i);
			buffer = (buffer << 5) | v;
			bits += 5;
			if (bits >= 8) {
				bits -= 8;
				out[n++] = (byte) (buffer >> bits);
			}
		}
		// The pad bits must be zero, so every byte array has exactly one encoding.
		if ((buffer & ((1 << bits) - 1)) != 0)
			throw error("errorCanonicalEnd", s.length() - 1);
		return out;
	}

	private static ParseException error(String key, int offset) {
		return new ParseException(ResourceBundle.getBundle("com.wm.g11n.resources.Base32Messages").getString(key), offset);
	}
}
