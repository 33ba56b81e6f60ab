package com.solrator.toolkit.archive;

import iaik.asn1.ASN;
import iaik.asn1.ASN1String;

/**
 * The ASN.1 GraphicString type (universal tag 25), in which archive entries hold file names and
 * paths.
 */
class GraphicString extends ASN1String {

	/** The GraphicString type. */
	static final ASN GRAPHIC_STRING = new ASN(25, "GraphicString");

	GraphicString() {
		super(GRAPHIC_STRING);
	}

	GraphicString(String value) {
		super(GRAPHIC_STRING, value);
	}
}
