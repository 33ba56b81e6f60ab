/*
 * Holds the parse settings (validation mode, schema locations, whitespace handling and error
 * handler) and turns them into a JAXP DocumentBuilder. getDocumentBuilder applies them to a fresh
 * DocumentBuilderFactory in a fixed order: common flags first, then the subclass hooks for
 * validation, schema locations and extra features. It then rejects builders that are not namespace
 * aware or lack DOM Level 2 Core or Traversal. The static helpers read and write JVM-wide JAXP
 * system properties, so they affect every factory lookup in the process.
 */
package com.solrator.toolkit.xml.util;

import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

abstract class ParserConfigBase implements JAXParserConstants
{

	/**
	 * Defaults to VALIDATION_ON, but only setValidation installs the default error handler, so the
	 * no-argument constructor leaves m_errorHandler null.
	 */
	protected int m_validation = VALIDATION_ON;
	/**
	 * Space-separated namespace/location pairs passed to the parser as external schema locations.
	 */
	protected String m_schemaLocations = null;
	protected String m_noNamespaceSchemaLocation = null;
	protected boolean m_ignoreWhitespace = false;
	protected ErrorHandler m_errorHandler = null;

	ParserConfigBase()
	{
		// do nothing
	}
	
	ParserConfigBase(int validation)
	{
		setValidation(validation);
	}

	protected abstract void setSchemaLocations(DocumentBuilderFactory factory)
		throws SAXNotRecognizedException, SAXNotSupportedException;

	protected abstract void setValidating(DocumentBuilderFactory factory)
		throws SAXNotRecognizedException, SAXNotSupportedException;

	protected abstract void setAdditionalFeatures(DocumentBuilderFactory factory);

	/**
	 * Names the Apache transformer and parser factories as the process-wide defaults for every
	 * later newInstance call.
	 */
	static void useDefaultFactories(){
		System.setProperty(
			"javax.xml.transform.TransformerFactory",
			"org.apache.xalan.processor.TransformerFactoryImpl");
		System.setProperty(
			"javax.xml.parsers.DocumentBuilderFactory",
			"org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
		System.setProperty(
			"javax.xml.parsers.SAXParserFactory",
			"org.apache.xerces.jaxp.SAXParserFactoryImpl");
	}
	
	/**
	 *  Applies the default parser settings to the factory.
	 *
	 * @exception  SAXNotRecognizedException
	 * @exception  SAXNotSupportedException
	 */
	final void configureFactory(DocumentBuilderFactory dbf)
		throws SAXNotRecognizedException, SAXNotSupportedException
	{
		dbf.setNamespaceAware(true);
		dbf.setIgnoringElementContentWhitespace( m_ignoreWhitespace);
		dbf.setIgnoringComments(false);
		dbf.setExpandEntityReferences(false);
	}
	
	protected final DocumentBuilder getDocumentBuilder()
		throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException
	{
		boolean val = false;

		switch (m_validation)
		{
			case VALIDATION_ON :
			case VALIDATION_DYNAMIC :
				val = true;
				break;
			default :
				break;
		}

		// The subclass hooks run after configureFactory, so their settings are applied last.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		configureFactory(dbf);
		setValidating(dbf);
		setSchemaLocations(dbf);
		setAdditionalFeatures(dbf);

		DocumentBuilder db = dbf.newDocumentBuilder();
		// With VALIDATION_OFF and no handler set, this passes null and the builder's default error
		// behaviour applies.
		db.setErrorHandler(m_errorHandler);

		if (!db.isNamespaceAware())
			throw new ParserConfigurationException("The XML parser is not namespace aware !");
		DOMImplementation domImpl = db.getDOMImplementation();
		if (!domImpl.hasFeature("Core", "2.0"))
			throw new ParserConfigurationException("Parser does not support DOM Level 2");
		if (!domImpl.hasFeature("Traversal", null))
			throw new ParserConfigurationException("The provided JAXP parser does not support " + "DOM DocumentTraversal, as IXSIL requires.");

		return db;
	}

	/**
	 * Builds a new DocumentBuilder for each call. The stream is closed only after a successful
	 * parse; if parsing throws, the stream is left open.
	 */
	final Document parseDocument(InputStream in) throws Exception
	{
		Document d = null;
		InputSource is = new InputSource(in);
		d = getDocumentBuilder().parse(is);
		in.close();
		return d;
	}

	/**
	 * Builds a resource path from the class name, for example java.lang.String gives
	 * "/java/lang/String.class", and resolves it inside a privileged action.
	 */
	final URL getClassFileUrl(Class c)
	{
		final String path =
			"/" + c.getName().replace('.', '/').concat(".class");

		// GET THE URL
		return (URL) AccessController.doPrivileged(new ClassUrlAction(this, c,path));
	}


	final String getNoNamespaceSchemaLocation()
	{
		return m_noNamespaceSchemaLocation;
	}
	
	final void setNoNamespaceSchemaLocation( String noNamespaceSchemaLocation )
	{
		m_noNamespaceSchemaLocation = noNamespaceSchemaLocation;
	}
	
	final String getSchemaLocations()
	{
		return m_schemaLocations;
	}
	
	final void setExternalSchemaLocations( String schemaLocations )
	{
	  m_schemaLocations = schemaLocations;
	}
	
	final ErrorHandler getErrorHandler()
	{
		return m_errorHandler;
	}

	final void setErrorHandler( ErrorHandler errorHandler )
	{
		m_errorHandler = errorHandler;
	}


	final int getValidation()
	{
		return m_validation;
	}

	/**
	 * The default ParserErrorHandler is installed only when validating and no handler is set yet;
	 * switching back to VALIDATION_OFF keeps whatever handler is already present.
	 */
	final void setValidation( int validation )
	{
	  m_validation = validation;
		if (m_validation != VALIDATION_OFF && m_errorHandler==null){
		  // use default error handler if validating and user hasn't set it otherwise
		  setErrorHandler(new ParserErrorHandler(this));
		}
	}
	

	final boolean getIgnoreWhitespace()
	{
		return m_ignoreWhitespace;
	}

	final void setIgnoreWhitespace( boolean b )
	{
		m_ignoreWhitespace = b;
	}

	static final String getDocumentBuilderFactoryName( )
		throws
		IllegalAccessException,
		InstantiationException,
		ClassNotFoundException
	{
		String factoryClassName = System.getProperty("javax.xml.parsers.DocumentBuilderFactory");
		// Loading and instantiating the named class makes an unset or unusable factory name fail
		// here with an exception.
		DocumentBuilderFactory dbf = (DocumentBuilderFactory)Class.forName(factoryClassName).newInstance();
		return factoryClassName;
	}
	
	static void setDocumentBuilderFactoryName( String factoryName )
	{
	  // A null name leaves the current system property unchanged.
	  if (factoryName == null) return;
	  System.setProperty("javax.xml.parsers.DocumentBuilderFactory", factoryName);
	}
}
