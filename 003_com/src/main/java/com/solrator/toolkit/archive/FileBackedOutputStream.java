/*
 * Keeps written bytes in memory up to a set size, then spills the rest into a chain of temporary
 * files, each capped at a set size. Every write goes to currentOutput, and bytesRemaining counts
 * the room left in the current segment. When that count reaches zero, rollOverToFile closes the
 * segment, opens a new file and appends it to tempFiles. After writing, a FileBackedInputStream
 * reads the memory part through getMemoryInputStream and then the files through getFileIterator,
 * in the same order.
 */
package com.solrator.toolkit.archive;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class FileBackedOutputStream extends OutputStream {
	public static final int BUFFER_SIZE = 8192;

	private MemoryBuffer memoryBuffer;
	private OutputStream currentOutput;
	/**
	 * Room left in the current segment; when it is zero, the next write rolls over to a new file.
	 */
	private long bytesRemaining;

	private String filePrefix;
	private String fileSuffix;
	private File tempDirectory;
	private long fileSizeLimit;
	private List tempFiles;

	private long totalBytesWritten;

	FileBackedOutputStream(int memorySize, int fileSizeLimitMb, File tempDirectory, String filePrefix,
			String fileSuffix) {
		final int BYTES_PER_MEGABYTE = 1024 * 1024;

		// Check the memory size
		if (memorySize > ((Integer.MAX_VALUE / BYTES_PER_MEGABYTE))) {
			throw new IllegalArgumentException(
					"Memory storage size is too large; maximum addressable memory size exceeded");
		}
		if (memorySize < 0) {
			// A negative size is treated as zero, which makes the first write roll straight over
			// to a file.
			memorySize = 0;
		}

		// Check the files size with the appropriate maximum size
		if (fileSizeLimitMb < 1)
			throw new IllegalArgumentException("The size limit of the temporary storage files must be at least 1 MB");
		this.fileSizeLimit = fileSizeLimitMb;
		// The value is widened to long before the shift so large limits do not overflow; for
		// example, 5 MB becomes 5 << 20 = 5242880 bytes.
		this.fileSizeLimit = this.fileSizeLimit << 20;

		// Check the directory where temporary files will be created
		if (tempDirectory != null) {
			if (!tempDirectory.isDirectory()) {
				throw new IllegalArgumentException("The directory where temporary storage files will be written  '"
						+ tempDirectory.getAbsolutePath() + "' must represent a directory that exists on the system");
			}
			if (!tempDirectory.canRead() || !tempDirectory.canWrite()) {
				throw new IllegalArgumentException("The directory where temporary storage files will be written  '"
						+ tempDirectory.getAbsolutePath() + "' must permit read and write operations");
			}
			// Left null when no directory is given, so File.createTempFile uses the system default
			// temporary directory.
			this.tempDirectory = tempDirectory;
		}

		// Check the file prefix and copy other file settings
		if (filePrefix == null)
			throw new IllegalArgumentException("The storage file prefix cannot be null");
		// File.createTempFile requires a prefix of at least three characters, so the prefix is
		// checked here at construction.
		if (filePrefix.length() < 3)
			throw new IllegalArgumentException("The storage file prefix must be at lease three characters long");
		this.filePrefix = filePrefix;
		this.fileSuffix = fileSuffix;

		// Temporary storage files are created on demand and tracked here
		this.tempFiles = new LinkedList();

		// Create the initial memory buffer
		int initialMemorySize = memorySize * BYTES_PER_MEGABYTE;
		memoryBuffer = new MemoryBuffer(this, initialMemorySize);
		currentOutput = memoryBuffer;
		bytesRemaining = initialMemorySize;
	}

	public void write(int value) throws IOException {
		if (currentOutput == null)
			throw new IOException("This output stream is closed; it cannot perform output operations");

		// Roll over if a full segment has been written
		if (bytesRemaining == 0) {
			rollOverToFile();
		}
		currentOutput.write(value);

		totalBytesWritten++;
		bytesRemaining--;
	}

	public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}

	public void write(byte[] buffer, int offset, int length) throws IOException {
		if (currentOutput == null)
			throw new IOException("This output stream is closed; it cannot perform output operations");

		// Roll over if a full segment has been written
		if (bytesRemaining == 0) {
			rollOverToFile();
		}

		// Simple case, this buffer write can be done in one pass
		if (length <= bytesRemaining) {
			currentOutput.write(buffer, offset, length);
			totalBytesWritten += length;
			bytesRemaining -= length;
		}

		// Crossover case, break into multiple buffer write
		else {
			// For example, with 3 bytes left and a length of 10, this writes 3 bytes, then
			// recurses with the offset moved by 3 and a length of 7; the recursive call rolls over
			// to a new file first.
			currentOutput.write(buffer, offset, (int) bytesRemaining);
			totalBytesWritten += bytesRemaining;
			offset = (int) (offset + bytesRemaining);
			length = (int) (length - bytesRemaining);
			bytesRemaining = 0;
			write(buffer, offset, length);
		}
	}

	public void flush() throws IOException {
		currentOutput.flush();
	}

	public void close() throws IOException {
		// After this, currentOutput is null and every write throws IOException.
		currentOutput.close();
		currentOutput = null;
	}

	ByteArrayInputStream getMemoryInputStream() {
		// Wraps the memory buffer's array without copying, limited to its first size() bytes.
		return new ByteArrayInputStream(memoryBuffer.getBuffer(), 0, memoryBuffer.size());
	}

	Iterator getFileIterator() {
		return tempFiles.iterator();
	}

	long getBytesWritten() {
		return totalBytesWritten;
	}

	private void rollOverToFile() throws IOException {
		// Close the current output stream
		try {
			currentOutput.close();
		} catch (IOException e) {
			throw new IOException("Unable to close the internal output stream currently being written to: "
					+ e.toString());
		}
		currentOutput = null;

		// Set up a new temporary file
		File tempFile = null;
		try {
			tempFile = File.createTempFile(filePrefix, fileSuffix, tempDirectory);
			// deleteOnExit removes a file that is still present when the JVM terminates normally,
			// for example one the reader never consumed.
			tempFile.deleteOnExit();
			currentOutput = new BufferedOutputStream(new FileOutputStream(tempFile), BUFFER_SIZE);
		} catch (IOException e) {
			throw new IOException("Unable to create temporary storage file: " + e.toString());
		}
		// Each file gets a fresh allowance of fileSizeLimit bytes and is recorded in creation
		// order, which is the order the reader follows.
		bytesRemaining = fileSizeLimit;
		tempFiles.add(tempFile);
	}
}
