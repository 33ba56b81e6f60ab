package com.solrator.toolkit.xml.util;

import iaik.ixsil.exceptions.IXSILRuntimeException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Uses Xerces feature and property URIs, which other JAXP factories may reject.
 */
class DefaultParserConfig extends ParserConfigBase {

	DefaultParserConfig()
	{
		// do nothing
	}

	DefaultParserConfig(int validation)
	{
		super(validation);
	}

	protected void setValidating(DocumentBuilderFactory dbf)
	{
		switch (m_validation)	
		{
			case VALIDATION_ON:
				// This will result in DTD validation of XML instance documents
				dbf.setAttribute("http://xml.org/sax/features/validation", Boolean.TRUE);
				break;
			case VALIDATION_OFF:
				dbf.setAttribute("http://xml.org/sax/features/validation", Boolean.FALSE);
				break;
			case VALIDATION_DYNAMIC:
				// This feature is Xerces-specific: dynamic validation.
				dbf.setAttribute("http://apache.org/xml/features/validation/dynamic", Boolean.TRUE);
				break;

			// Invalid modes are rejected here when the builder is created, not when setValidation
			// is called.
			default:
				throw new IXSILRuntimeException("IXSILRuntime.01");
		}
	}

	protected void setAdditionalFeatures(DocumentBuilderFactory dbf)
	{
			// Entity references appear as their replacement text instead of EntityReference nodes.
			dbf.setAttribute("http://apache.org/xml/features/dom/create-entity-ref-nodes", 
	                  Boolean.FALSE);
		// Do not resolve external general or parameter entities.
		dbf.setAttribute("http://xml.org/sax/features/external-general-entities", 
		                  Boolean.FALSE);
		dbf.setAttribute("http://xml.org/sax/features/external-parameter-entities", 
		                  Boolean.FALSE);
		// Stop parsing at the first fatal error.
		dbf.setAttribute("http://apache.org/xml/features/continue-after-fatal-error", 
		                  Boolean.FALSE);
		// Build the full DOM up front instead of deferring node expansion.
        dbf.setAttribute("http://apache.org/xml/features/dom/defer-node-expansion", 
                          Boolean.FALSE);
		
		// include ignorable whitespace unless whitespace is being ignored
		dbf.setAttribute("http://apache.org/xml/features/dom/include-ignorable-whitespace", 
			!m_ignoreWhitespace);
	}

	protected void setSchemaLocations(DocumentBuilderFactory dbf)
		 throws SAXNotRecognizedException, SAXNotSupportedException
	{
		// Schema validation is requested in every mode.
		dbf.setAttribute("http://apache.org/xml/features/validation/schema", Boolean.TRUE);	
		if(m_schemaLocations != null){
				// Whitespace-separated namespace/location pairs.
				dbf.setAttribute("http://apache.org/xml/properties/schema/external-schemaLocation",m_schemaLocations);	
		}
	  if( m_noNamespaceSchemaLocation != null ){
	      dbf.setAttribute("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation",m_noNamespaceSchemaLocation);
	  }
	}

}
