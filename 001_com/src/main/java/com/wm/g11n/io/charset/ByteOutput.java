package com.wm.g11n.io.charset;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * The bytes an encoder writes. They go into the output buffer set; bytes that don't fit are
 * kept (left over) and written first on the next flush().
 */
public class ByteOutput {

	private ByteBuffer out;
	private final ByteArrayOutputStream leftOver = new ByteArrayOutputStream();

	public void setOutput(ByteBuffer out) {
		this.out = out;
		flush();
	}

	public void put(byte b) {
		// Once bytes are left over, every new byte queues behind them, so the output order is
		// kept.
		if (leftOver.size() == 0 && out != null && out.hasRemaining())
			out.put(b);
		else
			leftOver.write(b);
	}

	public void put(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++)
			put(bytes[i]);
	}

	public void put(ByteBuffer bytes) {
		// Writes the whole buffer from 0 to its limit, not from its position, and leaves the
		// caller's position unchanged.
		ByteBuffer b = bytes.duplicate();
		b.rewind();
		while (b.hasRemaining())
			put(b.get());
	}

	/**
	 * Writes as many left over bytes as fit.
	 */
	public void flush() {
		if (leftOver.size() == 0 || out == null)
			return;
		byte[] pending = leftOver.toByteArray();
		int n = Math.min(pending.length, out.remaining());
		out.put(pending, 0, n);
		leftOver.reset();
		// Keeps the bytes that didn't fit. For example, 5 pending bytes and 3 free give 2 left
		// over.
		leftOver.write(pending, n, pending.length - n);
	}

	public boolean hasLeftOverBytes() {
		return leftOver.size() > 0;
	}

	public boolean hasRemaining() {
		return leftOver.size() == 0 && out != null && out.hasRemaining();
	}

	public void reset() {
		leftOver.reset();
	}
}
