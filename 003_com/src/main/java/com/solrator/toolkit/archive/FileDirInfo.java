/*
 * Holds one file's directory entry as an ASN.1 SEQUENCE of a FileName, FileTimestamps, a flag bit
 * string and an optional FileMacInfo. decode accepts three or four components and builds MAC info
 * only when a fourth is present; toASN1Object writes the first three. applyFile fills the name and
 * last-modified time from a File and leaves the flags and MAC info as they are.
 */
package com.solrator.toolkit.archive;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;

import java.io.File;

/**
 * File directory information: the file name, timestamps, flags and optional MAC information.
 */
class FileDirInfo implements ASN1Type {
	static final int FLAG_0 = 0;
	static final int FLAG_1 = 1;
	static final int FLAG_2 = 2;
	static final int FLAG_3 = 3;
	static final int FLAG_4 = 4;
	static final int FLAG_5 = 5;
	static final int FLAG_6 = 6;
	static final int FLAG_7 = 7;
	static final int FLAG_8 = 8;

	private FileName name;
	private FileTimestamps times;
	private BIT_STRING flags;
	private FileMacInfo macInfo;

	FileDirInfo() {
		this.name = new FileName();
		this.times = new FileTimestamps();
		// Nine flag bits with this fixed pattern are used until decode replaces them.
		this.flags = new BIT_STRING(new boolean[] { true, true, false, true, false, false, true, false, false });
		this.macInfo = null;
	}

	// =======================================
	// Implementation of the ASN1Type Interface
	// =======================================

	public void decode(ASN1Object decodeThis) throws CodingException {
		try {
			SEQUENCE dirInfo = (SEQUENCE) decodeThis;
			if (dirInfo.countComponents() < 3 || dirInfo.countComponents() > 4) {
				throw new CodingException(
						"Bad ASN.1 encoding for FileDirInfo: wrong number of components in the SEQUENCE");
			}

			// Decodes into the name and times objects made by the constructor instead of creating
			// new ones.
			name.decode(dirInfo.getComponentAt(0));
			times.decode(dirInfo.getComponentAt(1));
			flags = (BIT_STRING) dirInfo.getComponentAt(2);

			if (dirInfo.countComponents() == 4) {
				macInfo = new FileMacInfo();
				macInfo.decode(dirInfo.getComponentAt(3));
			}
		} catch (ClassCastException e) {
			throw new CodingException("Bad ASN.1 encoding for FileDirInfo: " + e.toString());
		}
	}

	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE dirInfo = new SEQUENCE();
		dirInfo.addComponent(name.toASN1Object());
		dirInfo.addComponent(times.toASN1Object());
		dirInfo.addComponent(flags);
		return dirInfo;
	}

	// =============================
	// FileDirInfo Methods
	// =============================

	void applyFile(File file) {
		name.setFile(file);
		// File.lastModified returns 0 for a missing file or on an I/O error, and that 0 is passed
		// on unchanged.
		times.setLastModified(file.lastModified());
	}
}
