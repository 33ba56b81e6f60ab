package com.solrator.toolkit.xml.util;

/**
 * The validation modes of the JAXP parser configurations (the values of setValidation).
 */
interface JAXParserConstants
{
	/** DTD validation of the instance documents. */
	int VALIDATION_ON = 0;

	/** No validation. */
	int VALIDATION_OFF = 1;

	/** Validation only of documents that name a grammar (Xerces dynamic validation). */
	int VALIDATION_DYNAMIC = 2;
}
