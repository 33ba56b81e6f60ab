/*
 * Base for the encryption and decryption handlers: it owns the DOM document being processed and
 * the tables they share. The document is created empty, parsed from a stream, or taken as given,
 * and toOutputStream writes it back out. Tables keyed by element hold EncryptedData and
 * EncryptedKey objects. Key encryption keys are stored under the Base64 text of their identifier
 * bytes.
 */
package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.xencrypt.exceptions.EncryptionHandlerException;
import com.solrator.toolkit.xencrypt.init.XMLEInit;

import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.util.DOMUtils;
import iaik.ixsil.util.Utils;
import iaik.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.SecretKey;

import org.w3c.dom.Document;

public abstract class EncryptionHandler 
{
	static final boolean enabledFlag = true;
	static final boolean disabledFlag = false;
    
    protected XMLEInit   m_XMLEInit = null;
    protected Document 	m_DOMdocument = null;
    
     // Tables
    private Hashtable encryptedDataTable = new Hashtable(5, 0.75f);    // keys are node pointers, values are objects
    private Hashtable encryptedKeyTable = new Hashtable(5, 0.75f);
    
    private boolean validated = false;

    private Vector references = new Vector();
		
    // key encryption keys
    private Hashtable keyEncryptionKeys = new Hashtable(5, 0.75f);    // keys are Base64-encoded key identifiers, values are SecretKey objects
    
 /** Creates a new instance of the EncryptionHandler class. */
    EncryptionHandler(XMLEInit m_XMLEInit) 
		throws EncryptionHandlerException
    {
	this.m_XMLEInit = m_XMLEInit;
	try
	{
            m_DOMdocument = DOMUtils.createDocumentFromScratch();
	}
	catch (Exception e)
	{
	    throw new EncryptionHandlerException( "EncryptionHandler.01", e );
	}
    }

    EncryptionHandler(XMLEInit  m_XMLEInit, InputStream is) 
		throws EncryptionHandlerException
    {
	this.m_XMLEInit = m_XMLEInit;
    
	// Parsing runs while holding the lock on the shared init object, so handlers built with the
	// same XMLEInit parse one at a time.
	synchronized( m_XMLEInit )
	{
			try
			{
			// The whole stream is buffered once so the same bytes can be parsed a second time if
			// the first pass fails.
			byte[] paBuf = Utils.readFromInputStream(is);
		
	    	try
	    	{
					InputStream bais = new ByteArrayInputStream( paBuf );
					// Any failure here, whether from validation or otherwise, is swallowed;
					// validated stays false and the fallback below runs.
					m_DOMdocument = DOMUtils.createDocumentFromXMLInstance(bais, null, DOMUtils.VALIDATION_YES_, null, null );
					validated = true;
	    	}
	    	catch (Exception e)
		    {    		
					validated = false;		
	    	}	
            
	    	if(!validated)
	    	{
	    		// parse again with the alternate check level
	    		InputStream bais = new ByteArrayInputStream( paBuf );
				// Errors from this non-validating pass are not caught locally and end up as
				// EncryptionHandler.02.
				m_DOMdocument = DOMUtils.createDocumentFromXMLInstance(bais, null, DOMUtils.VALIDATION_NO_, null, null );
	    	}
	    	
			} // end try
			catch (Exception e)
			{
		    	throw new EncryptionHandlerException( "EncryptionHandler.02", e );
			}
		} //end synch
    }

	EncryptionHandler( XMLEInit m_XMLEInit, org.w3c.dom.Document doc )
	{
		this.m_XMLEInit = m_XMLEInit;
		// The document is used as given, and validated stays false.
		m_DOMdocument = doc;    
	}

	public boolean isValidated() { return validated;}
	
	Vector getReferences() { return references; }

	Hashtable getEncryptedDataTable() { return encryptedDataTable; }
	Hashtable getEncryptedKeyTable() { return encryptedKeyTable; }
    
    SecretKey getKeyEncryptionKey(byte[] c)
    	throws EncryptionHandlerException
	{
		try
		{
			// Byte arrays compare by identity as Hashtable keys, so the identifier is turned into
			// Base64 text to let equal byte contents find the same entry. Returns null when no key
			// was stored under that identifier.
			String k = new String(Util.Base64Encode(c),IXSILConstants.JAVA_ENCODING_ISO88591_);
			return (SecretKey)keyEncryptionKeys.get(k);
		}
		catch (Exception e)
		{
	    	throw new EncryptionHandlerException( "EncryptedKey.24", e);
		}
	}    
    
	void putKeyEncryptionKey(byte [] c, SecretKey s)
    	throws EncryptionHandlerException
	{
		try
		{
			// Uses the same encoding as the lookup; storing again under equal identifier bytes
			// replaces the earlier key.
			String k = new String(Util.Base64Encode(c),IXSILConstants.JAVA_ENCODING_ISO88591_);
			keyEncryptionKeys.put(k,s); 
		}
		catch (Exception e)
		{
	    	throw new EncryptionHandlerException( "EncryptedKey.24", e);
		}
	}

  	
 	/** Gets the document.  */
	public Document getDocument() { return m_DOMdocument; }

 	/** Gets the XMLE init.  */
	XMLEInit getXmleInit() { return m_XMLEInit; }
    
    /**
     *  Reads the resulting document and creates an inputstream
     *  Warning ! Consumes memory.
     *  @return a stream on the resolved document
     */
    public InputStream toInputStream() 
		throws EncryptionHandlerException
    {
	try
	{
	    // The whole serialized document sits in memory twice: once in this buffer and once in the
	    // array copied for the returned stream.
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    toOutputStream(outputStream);
	    return new ByteArrayInputStream(outputStream.toByteArray());
	}
        catch (Exception e)
        {
	    throw new EncryptionHandlerException( "EncryptionHandler.03", e );
        }
    }
    
    /**
     *  Writes the resulting document to an OutputStream
     *  @param outputStream stream to write the document
     */
    public void toOutputStream(OutputStream outputStream) 
		throws EncryptionHandlerException
    {
	try
	{
	    DOMUtils.serializeDocument(m_DOMdocument,outputStream);
	}
	catch (Exception e)
	{
	    throw new EncryptionHandlerException( "EncryptionHandler.04", e );
	}
    }    
}
