/*
 * Holds an archive header as an ASN.1 SEQUENCE of a version INTEGER and a nested SEQUENCE of
 * ArchiveFile entries. toASN1Object builds that structure from the current fields, and decode
 * rebuilds the fields from it, handing each entry to ArchiveFile.decode. Entries are added one at
 * a time with addEntry and read back as an array in insertion order.
 */
package com.solrator.toolkit.archive;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;
import java.util.Vector;

/**
 * Represents the content of an archive. Consists of a <code>version</code> and the archived file
 * <code>entries</code>.
 */
class Archive implements ASN1Type {
	private INTEGER version;
	private Vector entries;

	/**
	 * Creates an empty archive
	 */
	Archive() {
		this.version = new INTEGER(0);
		this.entries = new Vector();
	}

	// =======================================
	// Implementation of the ASN1Type Interface
	// =======================================

	public void decode(ASN1Object decodeThis) throws CodingException {
		try {
			SEQUENCE archive = (SEQUENCE) decodeThis;
			if (archive.countComponents() != 2) {
				throw new CodingException("Bad ASN.1 encoding for Archive: too many components in the SEQUENCE");
			}

			this.version = (INTEGER) (archive.getComponentAt(0));

			SEQUENCE files = (SEQUENCE) archive.getComponentAt(1);
			// A fresh list is created so that decoding replaces any entries already added rather
			// than appending to them.
			this.entries = new Vector();
			for (int i = 0; i < files.countComponents(); i++) {
				SEQUENCE file = (SEQUENCE) files.getComponentAt(i);
				ArchiveFile archiveFile = new ArchiveFile();
				archiveFile.decode(file);
				entries.add(archiveFile);
			}
		} catch (ClassCastException e) {
			// A component of the wrong ASN.1 type shows up as a ClassCastException and is reported
			// as a CodingException, so callers see a single failure type.
			throw new CodingException("Bad ASN.1 encoding for Archive: " + e.toString());
		}
	}

	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE archive = new SEQUENCE();
		archive.addComponent(version);

		SEQUENCE files = new SEQUENCE();
		for (int i = 0; i < entries.size(); i++)
			files.addComponent(((ArchiveFile) entries.elementAt(i)).toASN1Object());
		archive.addComponent(files);

		return archive;
	}

	// =============================
	// Archive Public and Package Methods
	// =============================

	int getVersion() {
		// BigInteger.intValue keeps only the low 32 bits, so a version outside the int range comes
		// back altered.
		return ((BigInteger) version.getValue()).intValue();
	}

	void addEntry(ArchiveFile entry) {
		entries.add(entry);
	}

	ArchiveFile[] getEntries() {
		// The array is new on each call, but it holds the same ArchiveFile objects as the list.
		ArchiveFile[] e = new ArchiveFile[entries.size()];
		for (int i = 0; i < entries.size(); i++) {
			e[i] = (ArchiveFile) entries.elementAt(i);
		}
		return e;
	}
}
