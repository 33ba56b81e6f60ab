/*
 * Holds a file name as an ASN.1 SEQUENCE of a name type, an ASCII byte form and a native byte
 * form. decode requires exactly three components, and toASN1Object writes them in the same order.
 * setFile fills both byte forms from a File and leaves the name type unchanged.
 */
package com.solrator.toolkit.archive;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.ENUMERATED;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.utils.Util;

import java.io.File;

/**
 * Represents a file name with its name type, ASCII form and native byte form
 */
class FileName implements ASN1Type {
	private ENUMERATED nameType;
	private OCTET_STRING asciiName;
	private OCTET_STRING nativeName;

	FileName() {
		this.nameType = new ENUMERATED(2);
		this.asciiName = new OCTET_STRING();
		this.nativeName = new OCTET_STRING();
	}

	// =======================================
	// Implementation of the ASN1Type Interface
	// =======================================

	public void decode(ASN1Object decodeThis) throws CodingException {
		try {
			SEQUENCE fileName = (SEQUENCE) decodeThis;
			if (fileName.countComponents() != 3) {
				throw new CodingException("Bad ASN.1 encoding for FileName: too many components in the SEQUENCE");
			}

			this.nameType = (ENUMERATED) fileName.getComponentAt(0);
			this.asciiName = (OCTET_STRING) fileName.getComponentAt(1);
			this.nativeName = (OCTET_STRING) fileName.getComponentAt(2);
		} catch (ClassCastException e) {
			throw new CodingException("Bad ASN.1 encoding for Archive: " + e.toString());
		}
	}

	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE fileName = new SEQUENCE();
		fileName.addComponent(this.nameType);
		fileName.addComponent(this.asciiName);
		fileName.addComponent(this.nativeName);
		return fileName;
	}

	public void setFile(File file) {
		// File.getName gives only the last path element, so the parent directories are not stored
		// here.
		String name = file.getName();
		asciiName.setValue(Util.toASCIIBytes(name));
		// String.getBytes uses the platform default charset, so the native bytes for the same name
		// can differ between systems.
		nativeName.setValue(name.getBytes());
	}
}
