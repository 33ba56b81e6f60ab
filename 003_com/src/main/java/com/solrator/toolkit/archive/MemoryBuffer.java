package com.solrator.toolkit.archive;

import java.io.ByteArrayOutputStream;

/**
 * The in-memory segment of a FileBackedOutputStream: a byte buffer of the memory size, whose
 * filled part is read back through getBuffer and size.
 */
class MemoryBuffer extends ByteArrayOutputStream {

	private final FileBackedOutputStream owner;

	MemoryBuffer(FileBackedOutputStream owner, int size) {
		super(size);
		this.owner = owner;
	}

	/** Returns the buffer itself; only its first size() bytes are data. */
	byte[] getBuffer() {
		return buf;
	}
}
