package com.wm.g11n.io.charset;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Mappings of a sequence of several chars to one byte sequence, for encoding. The longest
 * sequence that the input starts with wins.
 */
public class NtoMMap {

	private final ArrayList from = new ArrayList();
	private final ArrayList to = new ArrayList();

	public void add(String chars, byte[] bytes) {
		from.add(chars);
		to.add(bytes);
	}

	/**
	 * Consumes the longest mapped sequence the input starts with and returns its bytes; returns
	 * an empty buffer, consuming nothing, if there is none.
	 *
	 * @throws BufferUnderflowException if the input ends within a mapped sequence and more input
	 * may come.
	 */
	public ByteBuffer getBytes(CharInput input) {
		int best = -1;
		for (int i = 0; i < from.size(); i++) {
			String s = (String) from.get(i);
			String ahead = input.peek(s.length());
			// If the input could still grow into this sequence, wait for more rather than take a
			// shorter match now.
			if (ahead.length() < s.length() && !input.isEndOfInput() && s.startsWith(ahead))
				throw new BufferUnderflowException();
			// Among sequences of equal length, the first one added wins.
			if (ahead.equals(s) && (best == -1 || s.length() > ((String) from.get(best)).length()))
				best = i;
		}
		if (best == -1)
			return ByteBuffer.allocate(0);
		// Nothing is consumed until the best match is known.
		input.skip(((String) from.get(best)).length());
		return ByteBuffer.wrap((byte[]) to.get(best));
	}
}
