package com.solrator.toolkit.asn1;

import iaik.asn1.CodingException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * This class is used to read in a file containing an ASN.1 encoded data structure and convert the
 * encoding into a DER (definite length) encoding.
 * 
 */
public class Asn1EncodingConverter {

	/**<code>Input stream</code> reads from the original file. */
	private InputStream input;

	/**<code>Output stream</code> containing the converted DER encoding. */
	private OutputStream output;

	/**
	 * Converts an ASN.1 BER encoded input file to a DER encoded output file. Reading from
	 * <code>inFileName</code>, makes a conversion of the encoding to DER, and writes the
	 * converted encoding to <code>outFileName</code>.
	 * @param inFileName name of the file containing the BER encoded data
	 * @param outFileName name of the file to contain the DER encoded data
	 * @throws CodingException if an error occurs while reading the ASN.1 encoding
	 * @throws IOException if an error occurs reading or writing the files
	 */
	public static void convertEncoding(String inFileName, String outFileName) throws CodingException, IOException {
		InputStream treeInput = null;
		OutputStream output = null;

		File inFile = new File(inFileName);
		File outFile = new File(outFileName);
		// Canonical paths are compared without case, so names differing only in case are refused
		// even on case-sensitive file systems. Writing to the input would truncate it before the
		// second read pass.
		if(inFile.getCanonicalPath().equalsIgnoreCase(outFile.getCanonicalPath())) {
			throw new IOException("inFileName and outFileName must refer to different files");
		}

		// Open the files
		Asn1EncodingConverter converter = new Asn1EncodingConverter();
		try {
			// Read the tree first
			treeInput = new BufferedInputStream(new FileInputStream(inFile));
			// First pass builds the tree of tags and lengths only; the second pass below re-reads
			// the same file to copy contents.
			Asn1Node root = converter.readTree(treeInput);
			treeInput.close();

			// Convert the encoding
			output = new BufferedOutputStream(new FileOutputStream(outFile), 100000);
			// Assigned to the local, not to the converter's field, but writeConverted stores it in
			// the field so closeQuietly still closes it.
			treeInput = new BufferedInputStream(new FileInputStream(inFile), 100000);
			converter.writeConverted(root, treeInput, output);
			output.flush();
		}
		finally {
			// Closes whichever streams the converter last held. The first input stream is only
			// closed explicitly on success.
			converter.closeQuietly();
		}
		return;
	}

	/**
	 * Converts an ASN.1 BER encoding to a DER encoding. Reading from the given
	 * <code>InputStream</code>s, the data is converted to a DER encoding and then
	 * written to the given <code>OutputStream</code>.
	 * @param treeInput <code>InputStream</code> for reading as many bytes as required
	 *        for determining the tree structure. No data beyond what is required to determine
	 *        the tree is read.
	 *        This InputStream is closed upon completion; marks with a mark(int) are not done.
	 * @param input <code>InputStream</code> containing the data to be converted.
	 *        This InputStream is closed upon completion; marks with a mark(int) are not done.
	 * @param output <code>OutputStream</code> that will contain the converted data.
	 *        This OutputStream is closed upon completion.
	 * @throws CodingException if an error occurs while reading the ASN.1 encoding
	 * @throws IOException if an error occurs reading or writing the files
	 */
	public static void convertEncoding(InputStream treeInput, InputStream input, OutputStream output)
			throws CodingException, IOException {
		Asn1EncodingConverter converter = new Asn1EncodingConverter();
		try {
			Asn1Node root = converter.readTree(treeInput);
			converter.writeConverted(root, input, output);
			output.flush();
		}
		finally {
			// Each stream is closed separately so a failing close does not leave the others open.
			try {
				treeInput.close();
			}
			catch(IOException e) {
			}
			try {
				input.close();
			}
			catch(IOException e) {
			}
			try {
				output.close();
			}
			catch(IOException e) {
			}
		}
		return;
	}

	private Asn1EncodingConverter() {
	}

	/**
	 * Closes all member streams such as input and output, if open, without propagating any
	 * IOException thrown.
	 */
	private void closeQuietly() {
		try {
			if(input != null) {
				input.close();
			}
		}
		catch(IOException e) {
		}
		try {
			if(output != null) {
				output.close();
			}
		}
		catch(IOException e) {
		}
	}

	/**
	 * Reads exactly one top-level element; trailing bytes after it are never read.
	 */
	private Asn1Node readTree(InputStream input) throws CodingException, IOException {
		this.input = input;

		Tag tag = readTag();
		Length length = readLength();
		Asn1Node root = new Asn1Node(tag, length);
		readContents(root);

		return root;
	}

	private void writeConverted(Asn1Node root, InputStream input, OutputStream output)
			throws CodingException, IOException {
		this.input = input;
		this.output = output;

		// The copy gets new lengths while the original keeps the old byte counts, which writeNode
		// needs to know how much input to skip.
		Asn1Node newRoot = root.copy();
		updateLengths(newRoot);
		writeNode(root, newRoot);
	}

	/**
	 * Recomputes the length of every node that has an indefinite length or a child whose
	 * length is indefinite or was recomputed, as the sum of the children's encoded lengths.
	 * @param newRoot the tree containing converted lengths
	 */
	private void updateLengths(Asn1Node newRoot) {
		boolean anyChildrenIndefinite = false;
		Iterator i = newRoot.iterator();
		while(i.hasNext()) {
			Asn1Node kid = (Asn1Node) i.next();
			Length kidLength = kid.getLength();
			updateLengths(kid);
			anyChildrenIndefinite |= kidLength.isIndefinite() || kidLength != kid.getLength();
		}

		if(newRoot.getLength().isIndefinite() || anyChildrenIndefinite) {
			// Sum lengths of children
			long kidsLength = 0;
			i = newRoot.iterator();
			while(i.hasNext()) {
				kidsLength += ((Asn1Node) i.next()).encodedLength();
			}
			newRoot.setLength(Length.valueOf(kidsLength, 0));
		}
	}

	/**
	 * Copies data from the tree to the output stream. As constructed types are traversed,
	 * the tree is followed.
	 * @param oldNode the tree node with the old (unconverted) encoding
	 * @param newNode the tree node with the new (converted) encoding
	 * @throws CodingException if an error occurs while reading/writing the ASN.1 data
	 * @throws IOException if an error occurs reading or writing the files
	 */
	private void writeNode(Asn1Node oldNode, Asn1Node newNode) throws CodingException, IOException {
		Tag oldTag = oldNode.getTag();
		Length oldLength = oldNode.getLength();
		// Old header sizes are skipped because the new header may be a different number of bytes.
		skipBytes(oldTag.getByteCount() + oldLength.getByteCount());

		Tag newTag = newNode.getTag();
		Length newLength = newNode.getLength();
		output.write(newTag.encode());
		output.write(newLength.encode());

		if(newTag.isConstructed()) {
			// Constructed, so recurse the tree
			Iterator oldIterator = oldNode.iterator();
			Iterator newIterator = newNode.iterator();
			// Both trees have the same shape, so the old iterator advances in step with the new
			// one.
			while(newIterator.hasNext()) {
				writeNode((Asn1Node) oldIterator.next(), (Asn1Node) newIterator.next());
			}

			// If indefinite, skip the two trailing 0x00 octets
			if(oldLength.isIndefinite()) {
				// Matches the end-of-contents octets counted by readContents.
				skipBytes(2);
			}
		}
		else {
			// Content is primitive so just copy
			copyBytes(newLength.getValue());
		}

		return;
	}

	/**
	 * Skips the given number of bytes in the input stream by reading and discarding them.
	 */
	private void skipBytes(long bytesToSkip) throws IOException, CodingException {

		// Nothing needed if 0 bytes to skip
		if(bytesToSkip == 0) {
			return;
		}

		long bytesSkipped = 0;
		byte bytes[] = new byte[1024];
		int bytesToRead = bytes.length;
		if(bytesToSkip < bytes.length) {
			bytesToRead = (int) bytesToSkip;
		}

		// Read and discard instead of using InputStream.skip(long)
		int bytesRead = input.read(bytes, 0, bytesToRead);
		while(bytesRead >= 0 && bytesSkipped < bytesToSkip) {
			bytesSkipped += bytesRead;
			if(bytesSkipped == bytesToSkip) {
				break;
			}
			if(bytesToSkip - bytesSkipped < bytes.length) {
				bytesToRead = (int) (bytesToSkip - bytesSkipped);
			}
			bytesRead = input.read(bytes, 0, bytesToRead);
		}
		if(bytesSkipped < bytesToSkip) {
			throw new CodingException("End of data reached before required number of bytes skipped");
		}
	}

	/**
	 * Copies the given number of bytes from the input stream to the output stream.
	 */
	private void copyBytes(long bytesToCopy) throws CodingException, IOException {

		if(bytesToCopy == 0) {
			return;
		}

		long bytesCopied = 0;
		byte bytes[] = new byte[4096];
		int bytesToRead = bytes.length;
		if(bytesToCopy < bytes.length) {
			bytesToRead = (int) bytesToCopy;
		}

		// Copy in chunks until the requested count is reached
		int bytesRead = input.read(bytes, 0, bytesToRead);
		while(bytesRead >= 0 && bytesCopied < bytesToCopy) {
			output.write(bytes, 0, bytesRead);
			bytesCopied += bytesRead;
			if(bytesToCopy - bytesCopied < bytes.length) {
				bytesToRead = (int) (bytesToCopy - bytesCopied);
			}
			bytesRead = input.read(bytes, 0, bytesToRead);
		}
		if(bytesCopied < bytesToCopy) {
			throw new CodingException("End of data reached before required number of bytes copied");
		}
	}

	private Tag readTag() throws CodingException, IOException {

		int b = input.read();
		// A 0x00 tag byte is treated only as the start of an end-of-contents pair; null signals
		// that pair to the caller.
		if(b == 0) {
			// Check for 0x00 0x00, else bad encoding
			if(input.read() != 0) {
				throw new CodingException("Unknown tag encoding encountered");
			}
			else {
				return null;
			}
		}
		else if(b == -1) {
			throw new CodingException("Reached end of stream before finished reading tag");
		}

		// If low 5-bits are set...
		int byteCount = 1;
		int value = b;
		// Multi-byte tag: following bytes are packed into the int while bit 8 is set. More than
		// three following bytes overflow the int.
		if((value & 0x1f) == 0x1f) {
			do {
				// Read next tag byte
				value = value << 8;
				b = input.read();
				if(b == -1) {
					throw new CodingException("Reached end of stream before finished reading tag");
				}
				value |= b & 0x00ff;
				byteCount++;
			} while((b & 0x0080) != 0);
		}
		return Tag.valueOf(value, byteCount);
	}

	private Length readLength() throws CodingException, IOException {

		int b = input.read();
		if(b == -1) {
			throw new CodingException("End of stream reached while trying to read length");
		}
		else if(b <= 0x80) {
			return Length.valueOf(b, 1);
		}

		/*
		 * The low 7 bits give the number of length bytes that follow.
		 */
		long length = 0;
		int byteCount = 1;
		int lengthBytesToRead = b & 0x007f;
		// At most eight length bytes fit in a long; eight bytes with the top bit set give a
		// negative length.
		if(lengthBytesToRead > 8) {
			throw new CodingException("Encoded ASN.1 object is too large to handle");
		}
		while(--lengthBytesToRead >= 0) {
			b = input.read();
			if(b == -1) {
				throw new CodingException("End of stream reached while trying to read length");
			}
			length = (length << 8) | (b & 0xff);
			byteCount++;
		}
		return Length.valueOf(length, byteCount);
	}

	private long readContents(Asn1Node parentNode) throws CodingException, IOException {

		long contentsLength = 0;

		// If constructed then the contents are a sequence of child encodings
		if(parentNode.getTag().isConstructed()) {
			if(parentNode.getLength().isIndefinite()) {
				while(true) {

					// Read each available child - until 0x00 0x00 reached
					Tag tag = readTag();
					if(tag == null) {

						// 0x00 0x00 reached, so finish
						return contentsLength + 2;
					}
					Length length = readLength();
					Asn1Node child = new Asn1Node(tag, length);
					contentsLength += tag.getByteCount() + length.getByteCount();
					contentsLength += readContents(child);
					parentNode.addChild(child);
				}
			}
			else {
				// Children are read until their total reaches the declared length; an overshoot is
				// not detected.
				while(contentsLength < parentNode.getLength().getValue()) {

					// Read each child
					Tag tag = readTag();
					if(tag == null) {
						throw new CodingException("Unexpected terminating 0x00 0x00 octets found in stream");
					}
					Length length = readLength();
					Asn1Node child = new Asn1Node(tag, length);
					contentsLength += tag.getByteCount() + length.getByteCount();
					contentsLength += readContents(child);
					parentNode.addChild(child);
				}
			}
		}
		else {
			// Primitive contents are read and discarded; only structure is kept in this pass.
			skipBytes(parentNode.getLength().getValue());
			contentsLength += parentNode.getLength().getValue();
		}
		return contentsLength;
	}
}
