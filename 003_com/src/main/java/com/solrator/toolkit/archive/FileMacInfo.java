/*
 * Holds MAC information as an ASN.1 SEQUENCE of exactly four components in fixed order: version,
 * MAC value, MAC salt and a boolean flag. decode throws a CodingException if the count differs or
 * any component has the wrong type, and toASN1Object writes the fields back in the same order.
 * FileDirInfo creates one only when its encoding carries a fourth component.
 */
package com.solrator.toolkit.archive;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.BOOLEAN;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;

class FileMacInfo implements ASN1Type {
	private INTEGER version;
	private OCTET_STRING macValue;
	private OCTET_STRING macSalt;
	private BOOLEAN macFlag;

	FileMacInfo() {
		this.version = new INTEGER(0);
		this.macValue = new OCTET_STRING();
		this.macSalt = new OCTET_STRING();
		this.macFlag = new BOOLEAN(false);
	}

	// =======================================
	// Implementation of the ASN1Type Interface
	// =======================================

	public void decode(ASN1Object decodeThis) throws CodingException {
		try {
			SEQUENCE macInfo = (SEQUENCE) decodeThis;
			if (macInfo.countComponents() != 4) {
				throw new CodingException(
						"Bad ASN.1 encoding for FileMacInfo: wrong number of components in the SEQUENCE");
			}

			this.version = (INTEGER) macInfo.getComponentAt(0);
			this.macValue = (OCTET_STRING) macInfo.getComponentAt(1);
			this.macSalt = (OCTET_STRING) macInfo.getComponentAt(2);
			// Fields are assigned one at a time, so a type error partway through leaves the
			// earlier fields already replaced.
			this.macFlag = (BOOLEAN) macInfo.getComponentAt(3);
		} catch (ClassCastException e) {
			throw new CodingException("Bad ASN.1 encoding for FileMacInfo: " + e.toString());
		}
	}

	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE macInfo = new SEQUENCE();
		macInfo.addComponent(version);
		macInfo.addComponent(macValue);
		macInfo.addComponent(macSalt);
		macInfo.addComponent(macFlag);
		return macInfo;
	}
}
