package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.User;
import com.solrator.toolkit.util.TransactionCounter;
import com.solrator.toolkit.xencrypt.exceptions.DataReferenceException;
import com.solrator.toolkit.xencrypt.exceptions.DecryptorException;
import com.solrator.toolkit.xencrypt.exceptions.EncryptedDataException;
import com.solrator.toolkit.xencrypt.exceptions.EncryptedKeyException;
import com.solrator.toolkit.xencrypt.exceptions.EncryptionHandlerException;
import com.solrator.toolkit.xencrypt.exceptions.ReferenceResolverException;
import com.solrator.toolkit.xencrypt.init.XMLEInit;

import iaik.asn1.structures.Name;
import iaik.ixsil.util.DOMUtils;
import iaik.utils.RFC2253NameParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Vector;

import javax.crypto.SecretKey;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Decrypts EncryptedData elements of the held document. Once decryptComplete has run, every
 * decrypt method fails with Decryptor.03.
 */
public final class Decryptor extends EncryptionHandler 
{
    
    private static final boolean cacheEnabled = false;
    /**
     * Static, so it is shared by all Decryptor instances. decryptComplete takes it after the
     * m_XMLEInit monitor; code taking both must keep that order.
     */
    private static Object decryptionLock = new Object();
	
    private IdResolver engine = null;
    /**
     * users, userNames, userSerialNumbers and userIssuers are parallel: index i in each describes
     * the same user. They are created together and appended together.
     */
    private Vector users = null; // vector of Users 
    //PKI match
    private Vector userNames = null; // list of user subject names
    private Vector userSerialNumbers = null; // list of decryption certificate serial numbers
    private Vector userIssuers = null; // list of decryption certificate issuers
    
    private boolean decryptionComplete = false;
    
    protected Vector m_decryptedBinary = new Vector();
    
    /** Creates a new instance of the Decryptor.
     */
    public Decryptor( XMLEInit  m_XMLEInit, InputStream  dataIS )
		throws EncryptionHandlerException, DecryptorException
    {
	super( m_XMLEInit, dataIS );
	try
	{ 
		engine = new IdResolver( this );
	}
	catch(Exception e)
	{
		throw new DecryptorException( "Decryptor.01", e);
	}
    }
    
    /** Creates a new instance of the Decryptor on an empty document. */ 
    public Decryptor( XMLEInit m_XMLEInit )
		throws EncryptionHandlerException, DecryptorException
    {
		super( m_XMLEInit );
		try{ engine = new IdResolver( this );  
		}catch(Exception e){
	    	throw new DecryptorException( "Decryptor.01", e);
		}
    }
    
    /** Adds a user to the decryption engine. 
     * A user whose subject name is already registered is ignored.
     * @param user the user
     */  
    public void addUser(User user) throws DecryptorException
    {
	if(user==null) return;
        try
        {
			// .. user certificate final processing..
			String userFullName = ((iaik.asn1.structures.Name)user.getEncryptionCertificate().getSubjectDN()).getRFC2253String();
			iaik.asn1.structures.Name dn = new RFC2253NameParser(userFullName).parse();
			
			// ..create users storage
			if (users==null)
			{
				users = new Vector();
				userSerialNumbers = new Vector();		
				userIssuers = new Vector();
				//PKI match
				userNames = new Vector();		
			}

			// do not add the same user twice..
			for(int i=0;i<userNames.size();i++)
			{
				// Duplicates are detected by subject DN alone. A second user with the same DN but
				// other certificates is silently dropped.
				if(((iaik.asn1.structures.Name)userNames.elementAt(i)).equals(dn))
				{
					//already in
					return;
				}
			}
			
			// registers the user
			String[] sns=null;
			iaik.asn1.structures.Name[] issuers = null;

			// Both lookups happen before any append, so a failure here leaves the four vectors
			// unchanged and aligned.
			sns = user.getDecryptionSerialNumbers();
			issuers = user.getDecryptionIssuers();
			users.addElement(user);
			//PKI match
			userNames.addElement(dn);
			userSerialNumbers.addElement(sns);
			userIssuers.addElement(issuers);
		}
		catch(Exception e)
		{
			Object [] contents={e.toString()};
			// Only the cause's text is kept; the exception itself is not chained.
			throw new DecryptorException( "Decryptor.02", contents);
		}
    }
    
    public Vector getUsers() 
    {
		// Null until the first addUser.
		return users;
    }
    //PKI match
    Vector getUserNames() 
    {
		return userNames;
    }
    Name [] getUserIssuers(int idx) 
    {
		// Needs a registered user at idx; it fails if no user was ever added or idx is out of
		// range.
		return (Name[])userIssuers.elementAt(idx);
    }
    String [] getUserSerialNumbers(int idx) 
    {
		return (String[])userSerialNumbers.elementAt(idx);
    }
    
     /** Adds a Key Encryption Key to the engine pool
     * @param c identifier bytes of the key encryption key
     * @param s the key encryption key
     */
    public void addKeyEncryptionkey(byte[] c, SecretKey s) 
		throws EncryptionHandlerException
    {
		// A null identifier or key is ignored without error.
		if(c==null || s==null)
			return;
		
		putKeyEncryptionKey(c, s);
    }
    
    /** Decrypts all EncryptedData elements of the document.
     *  @return true when the decryption has completed
     */
    public boolean decrypt()
		throws DecryptorException
    {
	if(decryptionComplete)
		throw new DecryptorException( "Decryptor.03" );
		
        try
        {
			NodeList dataNodes = getDocument().getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "EncryptedData");
			for (int i=0; i<dataNodes.getLength();i++)
			{
				Element e = (Element)dataNodes.item(i);
				EncryptedData enc = new EncryptedData(this,e);                
				try
				{
					// Unresolved references skip this element. Any other failure aborts the whole
					// pass as Decryptor.04.
					enc.decrypt2();
				}
				catch(ReferenceResolverException ex)
				{
					// unresolved references are skipped
				}
			}

			// Sets decryptionComplete, so this object can run decrypt() only once.
			decryptComplete();
			// Counted once per call, not once per element.
			XMLEncCounter.getInstance().trigger(TransactionCounter.XML_DECRYPTION);
			return true;
        }
        catch(Exception e)
        {
			throw new DecryptorException( "Decryptor.04", e);
        }
    }
    
    /** Decrypts the specified EncryptedData element.
     *  @param e the EncryptedData element
     *  @return the decrypted content, or null if the element was already processed
     */
    public String decrypt(Element e)
		throws DecryptorException
    {
	if(decryptionComplete)
		throw new DecryptorException( "Decryptor.03" );
	
        try
	{
			// An element already in the table returns null without decrypting, so callers must
			// treat null as already handled.
			EncryptedData enc = (EncryptedData) getEncryptedDataTable().get(e);
			if( enc != null)
			{
				// already done [cache]
				return null;
			}
			
			EncryptedData enc2 = new EncryptedData(this,e);
			if(enc2==null)
			{
	    	    throw new DecryptorException( "Decryptor.05");
			}
			enc2.decrypt2();
			XMLEncCounter.getInstance().trigger(TransactionCounter.XML_DECRYPTION);
			byte[] plain = enc2.getDecryptedData();
			// Convert to UTF8
			return new String(plain, "UTF8");
		}
        catch(Exception ex)
        {
			throw new DecryptorException( "Decryptor.06", ex);
	}
    }

    /** Decrypts the specified EncryptedData element.
	 * The element type must be neither Content nor Element.
     *  @param e the EncryptedData element
     *  @return the decrypted bytes, or null if the element was already processed
     */
    public byte[] decryptBinary(Element e)
		throws DecryptorException
    {
		if(decryptionComplete)
			throw new DecryptorException( "Decryptor.03" );
	
        try
		{
			EncryptedData enc = (EncryptedData) getEncryptedDataTable().get(e);
			if( enc != null)
			{
	    		// already done [cache]
	    		return null;
			}
		
			EncryptedData enc2 = new EncryptedData(this,e);
			if(enc2==null)
			{
	    		throw new DecryptorException( "Decryptor.05");
			}
		
			// Content and Element types are restored as XML by replaceWithDecrypted, so they are
			// refused here. A null type fails as Decryptor.06.
			String type = enc2.getType();
			if (type.equals("http://www.w3.org/2001/04/xmlenc#Content") ||
	    		type.equals("http://www.w3.org/2001/04/xmlenc#Element"))
			{
				throw new DecryptorException( "Decryptor.16");
			}  


			enc2.decrypt2();
			XMLEncCounter.getInstance().trigger(TransactionCounter.XML_DECRYPTION);
			return enc2.getDecryptedData();
		}
        catch(Exception ex)
        {
			throw new DecryptorException( "Decryptor.06", ex);
        }
    }
  
    public void updateElement(org.w3c.dom.Element e)
		throws DecryptorException
    {
		// Replaces all elements including the EncryptedData element
		// with the unencrypted form.
		try{
	    	EncryptedData ed = (EncryptedData) getEncryptedDataTable().get(e);
	    	// An element not in the table makes this a no-op, but resolved keys are still swept.
	    	replaceWithDecrypted((EncryptedData) getEncryptedDataTable().get(e));
	    	removeResolvedEncryptedKeys();
		}catch(Exception ex){
	    	throw new DecryptorException( "Decryptor.15", ex);
		}
    }
    
    public String getEncryptedDataType(org.w3c.dom.Element e)
    {
		// Throws NullPointerException if e is not in the table.
		return ((EncryptedData) getEncryptedDataTable().get(e)).getType();
    }
  
  /**
   * @return the m_decryptedBinary Vector
   */
  public Vector getDecryptedBinary(){
      return m_decryptedBinary;
  }

    public void decryptComplete() throws DecryptorException
    {
		synchronized(m_XMLEInit)
		{
			synchronized(decryptionLock)
			{
				// Set before any replacement, so the decryptor stays closed even if this method
				// then fails.
				decryptionComplete = true;
		
				try
				{
					// Replace all the elements in the DOM that contain encryption
					Iterator iter = getEncryptedDataTable().values().iterator();
					EncryptedData ed;
					while(iter.hasNext())
					{
						ed = (EncryptedData)iter.next();
						replaceWithDecrypted(ed);
					}
					// Serializing and reparsing without validation builds a fresh DOM. Elements
					// held by callers, and the table keys, no longer belong to m_DOMdocument
					// afterwards.
					ByteArrayOutputStream realData = new ByteArrayOutputStream();
					toOutputStream(realData);
					ByteArrayInputStream bais = new ByteArrayInputStream(realData.toByteArray());
					m_DOMdocument = DOMUtils.createDocumentFromXMLInstance(bais, null, DOMUtils.VALIDATION_NO_, null, null);
					removeResolvedEncryptedKeys();
				}
				catch(Exception e)
				{
		    		throw new DecryptorException( "Decryptor.07", e);
				}
			}
		}
    }

    public String getSymmetricAlgorithm(org.w3c.dom.Element e) throws DecryptorException
    {
		try
		{
			EncryptedData enc = (EncryptedData)getEncryptedDataTable().get(e);
			if(enc==null)
			{
				EncryptedData ed = new EncryptedData(this, e);
				// Removing e stops this lookup from leaving an entry that would make decrypt(e) or
				// decryptBinary(e) return null as already processed.
				getEncryptedDataTable().remove(e);
				// cas supposé : cipherData et encryptionMethod existent
				return ed.getEncryptionMethod().getAlgorithmURI();
			}
			return enc.getEncryptedDataSet().getAlgorithm().getURI().toString();
		}
		catch(Exception ex)
		{
			throw new DecryptorException( "Decryptor.11", ex);
		}
    }
    
   /** Returns the list (Vector) recipients with an associated encryption key */
	public Vector getRecipients(org.w3c.dom.Element e) 
		throws DecryptorException
   	{
		Vector v = new Vector();
		try
		{
			EncryptedData ed = new EncryptedData(this, e);
			getEncryptedDataTable().remove(e);
	    	return ed.getRecipients();
		}catch(EncryptedDataException ex){
			throw new DecryptorException("Decryptor.09", ex); 
		}
    }
	 
	/** Returns the list (Vector) recipients with an associated encryption key 
     * for all the document.
     * @see User
     */
    public Vector getRecipients() 
        throws DecryptorException
    {
		
		Vector vectorResult = new Vector();
		
		NodeList dataNodes = getDocument().getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "EncryptedData");

		for (int i=0; i<dataNodes.getLength();i++)
		{
	    	Element e = (Element)dataNodes.item(i);
	    	Vector r = getRecipients(e);
	    	for(int k=0;k<r.size();k++)
	    	{
                // Each recipient must be a String. Duplicates across elements are dropped, and
                // first-seen order is kept.
                String s = (String)r.elementAt(k);
                if(!vectorResult.contains(s))
                	vectorResult.addElement(s);
	    	}
		}
		return vectorResult;
    } 
	 
    /** Returns the document held by the decryptor.
     *  @return the document
    */
    public Document toDocument()
    {
	return getDocument();
    }
    
    private void removeResolvedEncryptedKeys()
    {
        /*
            As a convenience only remove EncryptedKey element if all
            References (if any) have been deferenced.
        */
        // check if any EncryptedData remaining
        if ( getDocument().getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "EncryptedData").getLength() != 0)
        {
            return;
        }
        
        NodeList dataNodes = getDocument().getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "EncryptedKey");
        // process each element
        for (int i=dataNodes.getLength()-1; i>=0; i--)
        {
            // flag if element can be deleted
            boolean referenceCheck = true;
            // get element
            try
            {
                EncryptedKey ek = new EncryptedKey((Element)(dataNodes.item(i)));
                if (ek != null)
                {
                    // test reference used
                    KeyReference[] keyRefs = ek.readReferences();
                    if (keyRefs != null)
                    {
                        for(int i1=0; i1<keyRefs.length; i1++)
                        {
                            // The key is kept if any of its references has not been dereferenced.
                            // Every reference must be a DataReference.
                            if (!((DataReference) keyRefs[i1]).isReference() )
                            {
                                referenceCheck = false;
                                break;
                            }
                        } // end for each reference
                    }
                } // end if key element read
            }
            catch (EncryptedKeyException | DataReferenceException ex)
            {
                // A read failure stops the whole sweep, leaving all remaining keys in place.
                return;
            }
            // check for delete
            if (referenceCheck == true)
            {
                // remove element
                Node n = dataNodes.item(i);
                n.getParentNode().removeChild(n);
            }
        } // end for each element
    }
    
    private void removeEncryptedKeys()
    {
       NodeList dataNodes = getDocument().getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "EncryptedKey");
       for (int i=dataNodes.getLength()-1; i>=0; i--)
       {
           try
           {
	      Node n = dataNodes.item(i);
	      n.getParentNode().removeChild(n);
           }
           catch(DOMException e)
           {
	       //couldn't delete the encrypted key
           }
       }
    }
        
    private void replaceWithDecrypted(EncryptedData encData)
		throws DecryptorException
    {
	if(encData == null) return;
	
        String t = encData.getType();
        // Other types stay in the document as the raw EncryptedData element.
        if( ! ("http://www.w3.org/2001/04/xmlenc#Content".equals(t)
				||
                "http://www.w3.org/2001/04/xmlenc#Element".equals(t)))
		{
            // unknown type, leave the raw element data
              return;
        }

        byte [] data = encData.getDecryptedData();
        if (data == null) return;

        org.w3c.dom.Element repElement = encData.getElement();
        org.w3c.dom.Node parentNode = repElement.getParentNode();
        if(parentNode == null)
	    	return;

        Document ownerDocument = null;
        Document d;
        //replaces the element in its original form
		try
		{
			String s = new String(data,"UTF8");
			// The wrapper lets content with several top-level nodes parse as one document. For
			// example, "a<b/>c" gives <temp> three children.
			s = "<temp>"+s+"</temp>";
			ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes("UTF8"));
	
			javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			factory.setIgnoringElementContentWhitespace(false);
			factory.setIgnoringComments(false);
			factory.setExpandEntityReferences(false);
			// Without namespace awareness, prefixes declared outside the fragment do not stop the
			// parse.
			factory.setNamespaceAware(false);
			javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
			d = builder.parse(bais);
		}
		catch(UnsupportedEncodingException e)
		{
		  throw new DecryptorException( "Decryptor.13");
		}
		catch(Exception e)
		{
		  throw new DecryptorException( "Decryptor.14");
		}
		// The document's first child is <temp>, and at least one child of it is needed.
		NodeList contentChildren = d.getChildNodes().item(0).getChildNodes();
		Node lastEncElement = contentChildren.item(contentChildren.getLength()-1);
		Node newNode = getDocument().importNode(lastEncElement,true);
		// The last child replaces the EncryptedData, and the others go before it in order. For
		// children a, b, c: c replaces it, then a and b are inserted before c, giving a b c.
		parentNode.replaceChild(newNode, repElement);
		// the other children go, in order, before the last one
		for (int i=0;i<contentChildren.getLength()-1;i++)
		  {
	      	Node child = getDocument().importNode(contentChildren.item(i),true);
			parentNode.insertBefore(child,newNode);
	    }
    }

	// accessors
	IdResolver getIdResolver(){ return engine; }
}
