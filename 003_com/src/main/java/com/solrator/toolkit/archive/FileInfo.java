/*
 * Holds one file's header as an ASN.1 SEQUENCE of a version, a FileDirInfo, a data offset, a data
 * length, an encoding bit string and optional X.509 extensions. decode takes five or six
 * components, treats the sixth as extensions and rejects any extension marked critical.
 * toASN1Object writes five components, plus the extensions when present. getEncoding and
 * setEncoding translate between the RAW_ENCODED and BASE64_ENCODED constants and the one-bit
 * encoding string, and applyFile passes a File down to the directory info.
 */
package com.solrator.toolkit.archive;

import com.solrator.toolkit.exceptions.ArchiveException;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509Extensions;

import java.io.File;
import java.math.BigInteger;

/**
 * File header information: version, directory information, data offset and length, encoding and optional
 * extensions.
 */
class FileInfo implements ASN1Type {
	/**
	 * Indicates the file data is written raw.
	 */
	public static final int RAW_ENCODED = 0;

	/**
	 * Indicates the file data is Base64 encoded.
	 */
	public static final int BASE64_ENCODED = 1;

	private INTEGER version;
	private FileDirInfo dirInfo;
	private INTEGER dataOffset;
	private INTEGER dataLength;
	private BIT_STRING encoding;

	private X509Extensions extensions;

	FileInfo() {
		this.version = new INTEGER(0);
		this.dirInfo = new FileDirInfo();
		this.dataOffset = new INTEGER(0);
		// Starts at -1; no method here changes it, so only decode replaces it.
		this.dataLength = new INTEGER(-1);
		this.encoding = new BIT_STRING(new boolean[] { false });
		this.extensions = null;
	}

	// =======================================
	// Implementation of the ASN1Type Interface
	// =======================================

	public void decode(ASN1Object decodeThis) throws CodingException {
		try {
			SEQUENCE fileHeader = (SEQUENCE) decodeThis;
			if (fileHeader.countComponents() != 5 && fileHeader.countComponents() != 6) {
				throw new CodingException(
						"Bad ASN.1 encoding for FileInfo: wrong number of components in the SEQUENCE");
			}

			this.version = (INTEGER) fileHeader.getComponentAt(0);
			// The cast turns a component that is not a SEQUENCE into a ClassCastException, which
			// is caught below and reported as a CodingException.
			this.dirInfo.decode((SEQUENCE) fileHeader.getComponentAt(1));
			this.dataOffset = (INTEGER) fileHeader.getComponentAt(2);
			this.dataLength = (INTEGER) fileHeader.getComponentAt(3);
			this.encoding = (BIT_STRING) fileHeader.getComponentAt(4);

			try {
				if (fileHeader.countComponents() == 6) {
					extensions = new X509Extensions(fileHeader.getComponentAt(5));
					// Non-critical extensions are kept and returned by getExtensions. A critical
					// one fails the whole decode, since nothing here interprets any extension.
					if (extensions.getCriticalExtensionOIDs().size() != 0)
						throw new CodingException("Cannot decode FileInfo, unknown critical extension present");
				}
			} catch (X509ExtensionException e) {
				throw new CodingException("Error decoding X509 extensions in FileInfo: " + e.toString());
			}
		} catch (ClassCastException e) {
			throw new CodingException("Bad ASN.1 encoding for ArchiveFile: " + e.toString());
		}
	}

	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE fileHeader = new SEQUENCE();
		fileHeader.addComponent(this.version);
		fileHeader.addComponent(this.dirInfo.toASN1Object());
		fileHeader.addComponent(this.dataOffset);
		fileHeader.addComponent(this.dataLength);
		fileHeader.addComponent(this.encoding);
		if (extensions != null) {
			try {
				fileHeader.addComponent(extensions.toASN1Object());
			} catch (X509ExtensionException e) {
				throw new CodingException("Could not encode optional extensions: " + e.toString());
			}
		}
		return fileHeader;
	}

	// =============================
	// Helper Methods
	// =============================

	FileDirInfo getDirInfo() {
		return dirInfo;
	}

	int getVersion() {
		return ((BigInteger) version.getValue()).intValue();
	}

	X509Extensions getExtensions() {
		return extensions;
	}

	int getEncoding() throws ArchiveException {
		// setEncoding writes a one-bit string, so {true} packs to 0x80 and {false} to 0x00. The
		// values 0xC0 and 0x40 are also accepted, and each is read by its top bit.
		byte[] bitString = (byte[]) encoding.getValue();

		// An empty bit string should be interpreted a RAW
		if (bitString.length == 0) {
			return RAW_ENCODED;
		}

		// A bit string with a single byte must have one of the reserved values
		else if ((byte) 0x80 == bitString[0] || (byte) 0xC0 == bitString[0])
			return BASE64_ENCODED;
		else if (0x40 == bitString[0] || 0x00 == bitString[0])
			return RAW_ENCODED;
		else
			throw new ArchiveException("Bad file encoding op");
	}

	void setDirInfo(FileDirInfo dirInfo) {
		// Stores the caller's object itself, so later changes the caller makes to that FileDirInfo
		// show up in the encoding.
		this.dirInfo = dirInfo;
	}

	void setEncoding(int cryptoOp) throws ArchiveException {
		if (cryptoOp == RAW_ENCODED) {
			this.encoding = new BIT_STRING(new boolean[] { false });
		} else if (cryptoOp == BASE64_ENCODED) {
			this.encoding = new BIT_STRING(new boolean[] { true });
		} else {
			throw new ArchiveException("Bad file encoding op");
		}
	}

	void applyFile(File file) {
		// Only the directory info changes; the offset, length and encoding are left as they are.
		dirInfo.applyFile(file);
	}
}
