/*
 * Describes one archived entry as an ASN.1 SEQUENCE of four components in fixed order: name, path,
 * index and a two-bit crypto operation flag. decode and toASN1Object map between that SEQUENCE and
 * the fields. The getters and setters translate the crypto operation between the CRYPTO_OP_
 * constants and the bit string. setCryptoOp must be called before getCryptoOp returns a value,
 * because the default bit string matches none of the accepted patterns.
 */
package com.solrator.toolkit.archive;

import com.solrator.toolkit.exceptions.ArchiveException;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * Represents information on an archived file: its <code>name</code>, its <code>path</code>, the <code>index</code>
 * of its data and the crypto operation applied to the file data.
 */
class ArchiveFile implements ASN1Type {
	/**
	 * Crypto operation 0
	 */
	static final int CRYPTO_OP_0 = 0;

	/**
	 * Crypto operation 1
	 */
	static final int CRYPTO_OP_1 = 1;

	/**
	 * Crypto operation 2
	 */
	static final int CRYPTO_OP_2 = 2;

	private GraphicString name;
	private GraphicString path;
	/**
	 * Stored as a plain int and wrapped in a new INTEGER only when encoding.
	 */
	private int index;
	private BIT_STRING cryptoOp;

	/**
	 * Creates a default archive file entry with blank <code>name</code> and blank <code>path</code>, a zero
	 * <code>index</code> and an empty crypto operation.
	 */
	ArchiveFile() {
		this.name = new GraphicString();
		this.path = new GraphicString();
		this.index = 0;
		// With both bits clear the first byte is 0x00, which getCryptoOp rejects with an
		// ArchiveException.
		this.cryptoOp = new BIT_STRING(new boolean[] { false, false });
	}

	// =======================================
	// Implementation of the ASN1Type Interface
	// =======================================

	public void decode(ASN1Object decodeThis) throws CodingException {
		try {
			SEQUENCE archiveFile = (SEQUENCE) decodeThis;
			if (archiveFile.countComponents() != 4) {
				throw new CodingException("Bad ASN.1 encoding for ArchiveFile: too many components in the SEQUENCE");
			}

			this.name = (GraphicString) archiveFile.getComponentAt(0);
			this.path = (GraphicString) archiveFile.getComponentAt(1);
			// The crypto op is read from position 3 and the index from position 2, matching the
			// order in which toASN1Object writes them.
			this.cryptoOp = (BIT_STRING) archiveFile.getComponentAt(3);
			// BigInteger.intValue keeps only the low 32 bits, so an index outside the int range
			// comes back altered.
			this.index = ((BigInteger) ((INTEGER) archiveFile.getComponentAt(2)).getValue()).intValue();
		} catch (ClassCastException e) {
			throw new CodingException("Bad ASN.1 encoding for ArchiveFile: " + e.toString());
		}
	}

	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE archiveFile = new SEQUENCE();
		archiveFile.addComponent(this.name);
		archiveFile.addComponent(this.path);
		archiveFile.addComponent(new INTEGER(this.index));
		archiveFile.addComponent(cryptoOp);
		return archiveFile;
	}

	// =============================
	// Helper Methods
	// =============================

	String getName() {
		return (String) name.getValue();
	}

	String getPath() {
		return (String) path.getValue();
	}

	int getIndex() {
		return index;
	}

	int getCryptoOp() throws ArchiveException {
		byte[] bitString = (byte[]) cryptoOp.getValue();
		// Bits are packed from the high end of the first byte, so {true,false} gives 0x80,
		// {false,true} gives 0x40 and {true,true} gives 0xC0. The byte casts are needed because
		// 0x80 and 0xC0 are negative as bytes, while 0x40 is not.
		if ((byte) 0x80 == bitString[0])
			return CRYPTO_OP_0;
		else if (0x40 == bitString[0])
			return CRYPTO_OP_1;
		else if ((byte) 0xC0 == bitString[0])
			return CRYPTO_OP_2;
		else
			throw new ArchiveException("Bad file crypto op");
	}

	void setName(String name) {
		// Changes the existing GraphicString in place rather than replacing it.
		this.name.setValue(name);
	}

	void setPath(String path) {
		this.path.setValue(path);
	}

	void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Each accepted constant produces one of the three patterns getCryptoOp recognises, so a value
	 * set here reads back unchanged.
	 */
	void setCryptoOp(int cryptoOp) throws ArchiveException {
		if (cryptoOp == CRYPTO_OP_0) {
			this.cryptoOp = new BIT_STRING(new boolean[] { true, false });
		} else if (cryptoOp == CRYPTO_OP_1) {
			this.cryptoOp = new BIT_STRING(new boolean[] { false, true });
		} else if (cryptoOp == CRYPTO_OP_2) {
			this.cryptoOp = new BIT_STRING(new boolean[] { true, true });
		} else {
			throw new ArchiveException("Bad crypto op");
		}
	}
}
