package com.wm.util;

import java.io.ByteArrayOutputStream;

/**
 * An OutputStream that collects the bytes written to it in memory.
 */
public class ByteOutputBuffer extends ByteArrayOutputStream {

    public ByteOutputBuffer() {
        super();
    }

    public ByteOutputBuffer(int size) {
        super(size);
    }

    /** @return the buffer itself (valid up to size()), without a copy. */
    public byte[] getBuffer() {
        // Bytes past size() are leftover capacity. A later write that grows the buffer moves to a
        // new array, and this one then goes stale.
        return buf;
    }
}
