package com.wm.g11n.io.charset;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.UnmappableCharacterException;
import java.util.HashMap;

/**
 * The map of code points to their bytes in a charset. Stored in the charset data as an int
 * count followed by that many entries of an int code point, a byte length and the bytes
 * (at most maxBytesPerChar).
 */
public class EncodeMap {

	private final byte maxBytesPerChar;
	private final HashMap map = new HashMap();

	public EncodeMap(byte maxBytesPerChar, DataInputStream in) throws IOException {
		this.maxBytesPerChar = maxBytesPerChar;
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			int cp = in.readInt();
			// The length is a signed byte read before the bytes. One mapping longer than
			// maxBytesPerChar fails the whole load.
			byte[] bytes = new byte[in.readByte()];
			if (bytes.length > maxBytesPerChar)
				throw new IOException("mapping of U+" + Integer.toHexString(cp) + " longer than " + maxBytesPerChar + " bytes");
			in.readFully(bytes);
			// A code point given twice keeps its last mapping.
			map.put(Integer.valueOf(cp), bytes);
		}
	}

	public boolean canEncode(int cp) {
		return map.containsKey(Integer.valueOf(cp));
	}

	/**
	 * @return the number of bytes of the code point's mapping; -1 if it has none.
	 */
	public int getLength(int cp) {
		byte[] bytes = (byte[]) map.get(Integer.valueOf(cp));
		return bytes == null ? -1 : bytes.length;
	}

	/**
	 * Writes the bytes of the code point.
	 *
	 * @return the number of bytes written.
	 */
	public int getBytes(int cp, ByteOutput output) throws UnmappableCharacterException {
		byte[] bytes = (byte[]) map.get(Integer.valueOf(cp));
		if (bytes == null)
			throw new UnmappableCharacterException(Character.charCount(cp));
		// Bytes that don't fit are kept left over by ByteOutput, so the full length counts as
		// written.
		output.put(bytes);
		return bytes.length;
	}
}
