package com.solrator.toolkit.xml.util;

import iaik.ixsil.init.IXSILInit;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The default error handler of a validating parser configuration. Warnings, errors and fatal
 * errors are each rethrown only when their init property is "true" in any case; otherwise they
 * are ignored and parsing continues.
 */
class ParserErrorHandler implements ErrorHandler
{
	private final ParserConfigBase owner;

	ParserErrorHandler(ParserConfigBase owner)
	{
		this.owner = owner;
	}

	public void warning(SAXParseException exception) throws SAXException
	{
		throwIfErrorEnabled("DOMUtils.ErrorHandler.reportWarnings", exception);
	}

	public void error(SAXParseException exception) throws SAXException
	{
		throwIfErrorEnabled("DOMUtils.ErrorHandler.reportErrors", exception);
	}

	public void fatalError(SAXParseException exception) throws SAXException
	{
		throwIfErrorEnabled("DOMUtils.ErrorHandler.reportFatalErrors", exception);
	}

	// Rethrows the exception if the given init property is unreadable or set to "true".
	private void throwIfErrorEnabled(String propKey, SAXParseException exception)
		throws SAXException
	{
		String prop = null;
		try {
			prop = IXSILInit.getInitProperty(propKey);
		} catch (Exception e) {
			// An unreadable property counts as enabled, so the parse error is rethrown rather than
			// ignored.
			throw exception;
		}
		// The comparison ignores case, so "TRUE" also rethrows. A null or any other value lets
		// parsing continue.
		if (prop != null && prop.toLowerCase().equals("true"))
			throw exception;
	}
}
