/*
 * Replays the data held by a FileBackedOutputStream: first the in-memory part, then each temporary
 * file in the order the writer created them. When one source runs out, openNextFile closes it,
 * deletes its file and opens the next. Because files are deleted as they are consumed, the data
 * can be read only once. close deletes the current file and every file not yet reached, and after
 * that every read returns -1.
 */
package com.solrator.toolkit.archive;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

class FileBackedInputStream extends InputStream {
	private static final int BUFFER_SIZE = FileBackedOutputStream.BUFFER_SIZE;

	private InputStream currentStream;
	private Iterator fileIterator;
	private File currentFile;

	FileBackedInputStream(FileBackedOutputStream stream) {
		if (stream == null)
			throw new IllegalArgumentException(
					"A file backed output stream must be supplied when creating a file backed input stream");

		// The iterator walks the writer's live file list, so writing must be finished before this
		// stream is built; a file added afterwards makes the iterator fail.
		this.fileIterator = stream.getFileIterator();
		// The memory part comes first and has no backing file, which is why currentFile starts
		// null.
		this.currentStream = stream.getMemoryInputStream();
	}

	public int read() throws IOException {
		if (currentStream == null)
			return -1;

		int value = currentStream.read();
		if (value == -1) {
			if (fileIterator.hasNext()) {
				openNextFile();
				// Retries the read on the newly opened file, recursing one level for each file
				// that reports end of stream at once.
				return read();
			} else {
				close();
				return -1;
			}
		}

		return value;
	}

	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (currentStream == null)
			return -1;

		int count = currentStream.read(buffer, offset, length);
		if (count == -1) {
			if (fileIterator.hasNext()) {
				openNextFile();
				return read(buffer, offset, length);
			} else {
				close();
				return -1;
			}
		}

		return count;
	}

	public void close() throws IOException {
		if (currentStream != null)
			currentStream.close();
		currentStream = null;
		if (currentFile != null) {
			// A failed delete throws IOException, and the files after it are then left undeleted.
			if (!currentFile.delete()) {
				throw new IOException("Unable to delete temporary storage file '"
						+ currentFile.getAbsolutePath() + "' following data extraction");
			}
		}
		currentFile = null;

		while (fileIterator.hasNext()) {
			File tempFile = (File) fileIterator.next();
			if (!tempFile.delete()) {
				throw new IOException("Unable to delete temporary storage file '"
						+ tempFile.getAbsolutePath() + "' following data extraction");
			}
		}
	}

	private void openNextFile() throws IOException {
		// Close the current stream
		try {
			currentStream.close();
		} catch (IOException e) {
			throw new IOException("Unable to close the internal input stream currently being read from: "
					+ e.toString());
		}
		currentStream = null;

		// Delete the current file
		if (currentFile != null) {
			if (!currentFile.delete()) {
				throw new IOException("Unable to delete temporary storage file '"
						+ currentFile.getAbsolutePath() + "' following data extraction");
			}
		}
		currentFile = null;

		// Nothing more to do
		if (!fileIterator.hasNext())
			return;

		// Open the next file
		currentFile = (File) fileIterator.next();
		try {
			currentStream = new BufferedInputStream(new FileInputStream(currentFile), BUFFER_SIZE);
		} catch (FileNotFoundException e) {
			// The file may already have been deleted by an earlier reader of the same writer,
			// which is what the message points to.
			throw new FileNotFoundException("Unable to read from temporary storage file '"
					+ currentFile.getAbsolutePath()
					+ "'; data may have already been extracted from the file backed output stream: "
					+ e.toString());
		}
	}
}
