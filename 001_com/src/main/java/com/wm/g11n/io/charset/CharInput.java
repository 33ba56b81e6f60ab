package com.wm.g11n.io.charset;

import java.nio.BufferUnderflowException;
import java.nio.CharBuffer;
import java.nio.charset.MalformedInputException;

/**
 * The chars an encoder reads, from a CharBuffer whose position moves as chars are consumed.
 */
public class CharInput {

	/** What lookUpNextChar gives when no char is left. */
	public static final int END = 0xFFFF;

	private CharBuffer in;
	private boolean endOfInput;
	/**
	 * restorePosition goes back here. setInput sets it to the buffer's position.
	 */
	private int savedPos;

	public void setInput(CharBuffer in, boolean endOfInput) {
		this.in = in;
		this.endOfInput = endOfInput;
		savedPos = in.position();
	}

	public boolean isEndOfInput() {
		return endOfInput;
	}

	public void savePosition() {
		savedPos = in.position();
	}

	public void restorePosition() {
		in.position(savedPos);
	}

	/**
	 * @return the next code point without consuming it; END if none is there (yet).
	 */
	public int lookUpNextChar() {
		int p = in.position();
		try {
			return getNextChar32();
		} catch (Exception e) {
			return END;
		} finally {
			// The position is restored on every outcome, so looking ahead consumes nothing, even
			// on error.
			in.position(p);
		}
	}

	/**
	 * Consumes and returns the next code point, a surrogate pair as one.
	 *
	 * @throws BufferUnderflowException if no char is left, or a high surrogate is the last char
	 * and more input may come.
	 * @throws MalformedInputException on a lone surrogate.
	 */
	public int getNextChar32() throws MalformedInputException {
		if (!in.hasRemaining())
			throw new BufferUnderflowException();
		int p = in.position();
		char c = in.get();
		if (Character.isHighSurrogate(c)) {
			if (!in.hasRemaining()) {
				if (endOfInput)
					throw new MalformedInputException(1);
				// A high surrogate at the end of partial input is left unread, so it can be paired
				// when more input comes.
				in.position(p);
				throw new BufferUnderflowException();
			}
			char d = in.get();
			if (Character.isLowSurrogate(d))
				return Character.toCodePoint(c, d);
			// On a bad pair nothing is consumed. The malformed length is 1, the high surrogate
			// alone.
			in.position(p);
			throw new MalformedInputException(1);
		}
		if (Character.isLowSurrogate(c)) {
			in.position(p);
			throw new MalformedInputException(1);
		}
		return c;
	}

	/**
	 * @return up to n chars ahead, without consuming them.
	 */
	public String peek(int n) {
		// subSequence is relative to the current position, so this reads ahead from it.
		return in.subSequence(0, Math.min(n, in.remaining())).toString();
	}

	public void skip(int n) {
		// Moving past the limit makes CharBuffer.position throw IllegalArgumentException.
		in.position(in.position() + n);
	}
}
