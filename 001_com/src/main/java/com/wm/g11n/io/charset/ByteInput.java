package com.wm.g11n.io.charset;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * The bytes a decoder reads, from a ByteBuffer (whose position moves as bytes are consumed) or
 * from an InputStream. A sequence read since mark() can be given back by rewind().
 */
public class ByteInput {

	/**
	 * Only one of buffer and stream is set at a time. get, mark and rewind work on whichever one
	 * is set.
	 */
	private ByteBuffer buffer;
	private InputStream stream;
	private boolean endOfInput;
	private int markPos;
	/** Bytes read back from the stream, read before the stream itself. */
	private final LinkedList pushedBack = new LinkedList();
	/** Bytes read from the stream since mark(). */
	private final LinkedList taken = new LinkedList();

	public void setInput(ByteBuffer in, boolean endOfInput) {
		buffer = in;
		stream = null;
		this.endOfInput = endOfInput;
		// A new buffer's own position becomes the mark, so a rewind before any mark() returns
		// there.
		markPos = in.position();
	}

	public void setInput(InputStream in, boolean endOfInput) {
		// Bytes pushed back from the same stream are kept across calls. A different stream drops
		// them.
		if (stream != in)
			pushedBack.clear();
		stream = in;
		buffer = null;
		this.endOfInput = endOfInput;
		taken.clear();
	}

	public boolean isEndOfInput() {
		return endOfInput;
	}

	public int remaining() {
		if (buffer != null)
			return buffer.remaining();
		if (stream == null)
			return 0;
		try {
			// available() is only an estimate. An I/O error counts as nothing more in the stream.
			return pushedBack.size() + stream.available();
		} catch (IOException e) {
			return pushedBack.size();
		}
	}

	/**
	 * @return the next byte, 0 to 255.
	 * @throws BufferUnderflowException if there is none.
	 */
	public int get() {
		if (buffer != null) {
			if (!buffer.hasRemaining())
				throw new BufferUnderflowException();
			return buffer.get() & 0xff;
		}
		int b;
		if (!pushedBack.isEmpty())
			b = ((Integer) pushedBack.removeFirst()).intValue();
		else {
			try {
				b = stream == null ? -1 : stream.read();
			} catch (IOException e) {
				b = -1;
			}
			if (b == -1)
				throw new BufferUnderflowException();
		}
		// Stream bytes are recorded so rewind can push them back. Buffer bytes need no record,
		// since resetting the position gives them back.
		taken.add(Integer.valueOf(b));
		return b;
	}

	public void mark() {
		if (buffer != null)
			markPos = buffer.position();
		taken.clear();
	}

	/**
	 * Gives back the bytes read since mark().
	 */
	public void rewind() {
		if (buffer != null)
			buffer.position(markPos);
		else
			while (!taken.isEmpty())
				pushedBack.addFirst(taken.removeLast());
	}

	public void skipBytes(int n) {
		for (int i = 0; i < n && remaining() > 0; i++)
			get();
		// Skipped bytes can't be given back by rewind.
		taken.clear();
	}

	public void reset() {
		buffer = null;
		stream = null;
		endOfInput = false;
		pushedBack.clear();
		taken.clear();
	}
}
