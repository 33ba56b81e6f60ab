package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.Trustmanager;
import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.UserNotLoggedInException;
import com.solrator.toolkit.util.TransactionCounter;
import com.solrator.toolkit.xencrypt.exceptions.EncryptedDataException;
import com.solrator.toolkit.xencrypt.exceptions.EncryptedTypeException;
import com.solrator.toolkit.xencrypt.exceptions.EncryptionHandlerException;
import com.solrator.toolkit.xencrypt.exceptions.EncryptorException;
import com.solrator.toolkit.xencrypt.init.XMLEInit;

import iaik.x509.X509Certificate;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.SecretKey;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** 
* <p>It's used to encrypt XML elements or/and their content.</p>
 */
public final class Encryptor extends EncryptionHandler {
    /**
    * It represents default symmetric algorithm for data encryption
     */        
    private String symmetricAlgorithm	= "http://www.w3.org/2001/04/xmlenc#aes256-cbc";
    /** 
    * It represents base string of Ids used to identify <code>EncrypteKey</code> elements 
     */        
    private String encryptedKeyBaseID	= "EK";
    /** 
    * It represents base string of Ids used to identify <code>EncrypteData</code> elements 
     */        
    private String encryptedDataBaseID	= "ED";
    /** 
    * It represents default asymmetric algorithm for key encryption(Key Transport)
     */        
    private String encryptedKeyAlgorithm= "http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p";
    /** 
    * The <code>Trustmanager</code> set for this encryptor. 
     */        
    private Trustmanager trustmanager   = null;
    /** 
    * Helper object created for this encryptor.
     */        
    private IdResolver  helper          = null;
    /** Hash table which stores ciphertexts in a easy access. 
     */        
    private Hashtable   cipherTexts     = new Hashtable(5, (float) 0.75);
    /**
     * <p>Constructs a new empty <code>Encryptor</code> </p>
     * @param   xEncInit        the <code>XMLEInit</code> object
     * @exception EncryptionHandlerException EncryptedHandler
     */
	public Encryptor(XMLEInit xEncInit) throws EncryptionHandlerException, EncryptorException {
        // The base constructor runs first, so the IdResolver below is built on a fully set-up
        // handler.
        super(xEncInit);
        try{
            // Any failure here aborts construction, so a constructed Encryptor always has a
            // helper.
            helper = new IdResolver(this);
        } catch (Exception e) {
            throw new EncryptorException("Encryptor.14", e);
        }
    }
	
	/**
	 * <p>Constructs a new <code>Encryptor</code> which reads document from InputStream given</p>
	 * @param	xEncInit		the <code>XMLEInit</code> object
	 * @param	in			    the <code>InputStream</code> object
	 * @exception	EncryptionHandlerException	EncryptedHandler
	 */
	public Encryptor(XMLEInit xEncInit, InputStream in) throws EncryptionHandlerException {
		super(xEncInit, in);
        try{
            // As in the other constructor, no instance exists without an IdResolver.
            helper = new IdResolver(this);
        } catch (Exception e) {
            throw new EncryptorException("Encryptor.14", e);
        }
	}
    /**
     * <p>Method which sets a new <code>Trustmanager</code> loaded with User certificates and key pairs given.</p>  
     * <p>See {@link Trustmanager}</p> 
     * @param user the user in a defined credential provider
     * @exception UserNotLoggedInException UserNotLogedIn
     */
    public void setTrustmanager(User user) throws UserNotLoggedInException{
        // A fresh Trustmanager replaces any previous one rather than adding this user's
        // credentials to it.
        trustmanager = new Trustmanager();
        trustmanager.load(user);
    }
    /**
     * <p>Method which sets the <code>Trustmanager</code> to use.</p>  
     * <p>See {@link Trustmanager}</p> 
     * @param trustmanager the trustmanager 
     */
    public void setTrustmanager(Trustmanager trustmanager){
        this.trustmanager = trustmanager;
    }
    /**
     * <p>Method which returns the current {@link Trustmanager} in use.</p>  
     * <p>See {@link Trustmanager}</p> 
     * @return trustmanager user trustmanager
     */
    public Trustmanager getTrustmanager(){
        return trustmanager;
    }
    /**
     * <p>Method which returns the current algorithm in use for key encryption.</p>  
     * @return EncryptedKeyAlgorithm 
     */
    public String getEncryptedKeyAlgorithm(){
        return this.encryptedKeyAlgorithm;
    }
    /**
     * <p>Method which defines the algorithm in use for key encryption.</p>
     * @param algorithm the algorithm 
     * @exception EncryptorException Uninitialized
     */
    public void setEncryptedKeyAlgorithm(String algorithm) throws EncryptorException {
         // Stored as given, with no check of the URI.
         this.encryptedKeyAlgorithm = algorithm;
    }	
     /**
      * <p>Method which defines the key used for key encryption for a specific Element</p>
      * @param element the element
      * @param key the SecretKey
      * @param id the id of <code>EncryptedKey</code> Element 
      * @exception EncryptionHandlerException Uninitialized
      */
     public void setKeyEncryptionKey(Object element, SecretKey key, byte[] id) throws EncryptionHandlerException {
        // The key is registered under id before the element lookup, so it stays registered even if
        // adding it to a data set fails below.
        putKeyEncryptionKey(id, key);
        
        try{
            EncryptedData d = (EncryptedData) super.getEncryptedDataTable().get(element);
            EncryptedDataSet dSet = null;
        
            // An element that already has EncryptedData gets the key id added to its existing set;
            // otherwise a new set is created holding just this element.
            if( d != null )
                dSet = d.getEncryptedDataSet();
        
            else{
                dSet = new EncryptedDataSet(this);
                dSet.addData(element);
            }
            dSet.addSecretKey(id);
        }catch (EncryptedDataException e) {
          	throw new EncryptorException("Encryptor.20", e);
        }
    }
    /**
     * <p>Method which returns default symmetric algorithm URI used in data encryption.</p>  
     * @return symmetricAlgorithm the algorithm
     */
    public String getSymmetricAlgorithm() {
        return symmetricAlgorithm;
    }
    /**
     * <p>Method which returns the symmetric Algorithm in use for the given element</p>  
	 * @param element the element
     * @return the symmetric algorithm
	 * @exception EncryptorException Exception
     */
    public String  getSymmetricAlgorithm(Element element) throws EncryptorException{
        
        try{
            EncryptedData encData = (EncryptedData) super.getEncryptedDataTable().get(element);
            
            // This exception is caught by the handler below and wrapped, so callers see
            // Encryptor.01 with Encryptor.09 as its cause.
            if( encData == null )
                throw new EncryptorException("Encryptor.09");
        
            return encData.getEncryptedDataSet().getAlgorithm().getURI().toString();
        } catch (Exception e) {
            throw new EncryptorException("Encryptor.01", e);
        }
    }
    	
	 /**
     * <p>Method which defines the default symmetric algorith used in data encryption.</p>
     * @param algorithm the algorithm
     */
    public void setSymmetricAlgorithm(String algorithm) {
        // Only the default changes; getSymmetricAlgorithm(Element) reports the algorithm held by
        // each element's own data set.
        symmetricAlgorithm = algorithm;
    }
	 /**
     * <p>Method which returns the base of all created Id's by Encryptor for <code>KeyInfo</code> Elements</p>
	 * @return 'EK' default String value 
     */
	public String getEncryptedKeyBaseID(){
        return encryptedKeyBaseID;
    }
	 /**
     * <p>Method which sets the base of all created Id's by Encryptor for <code>KeyInfo</code> Elements. Default String is "EK"</p>
	 * @param tag the base string
	 * @exception EncryptorException Uninitialized
     */
	public void setEncryptedKeyBaseID(String tag) throws EncryptorException {
        encryptedKeyBaseID = tag;
	}
	
	 /**
     * <p>Method which returns the base of all created Id's by Encryptor for {@link EncryptedData} Elements</p>
	 * @return 'ED' Default String value
     */
	public String getEncryptedDataBaseID(){
        return encryptedDataBaseID;
    }	
	/**
     * <p>Method which sets the base of all created Id's by Encryptor for {@link EncryptedData} Elements. Default String is "ED"</p>
	 * @param tag the base string
	 * @exception EncryptorException Uninitialized
     */
	public void setEncryptedDataBaseID(String  tag) throws EncryptorException {
        encryptedDataBaseID = tag;
	}
    
    /**
     * <p>It performs encryption of an element</p> 
     * <p>If no type is set yet, the element is marked for element encryption.</p>
     * 
     * @param element the element to be encrypted
     * @return the Element with encrypted data
     * @exception EncryptorException Uninitialized 
     */
    public Element encryptElement(Element element) throws EncryptorException {
        try{
            EncryptedData encData = (EncryptedData)super.getEncryptedDataTable().get(element);
            if( encData == null )
                throw new EncryptorException("Encryptor.11");
            // With no type yet, setContent(false) selects element encryption. A type set earlier
            // is kept, and if it is content encryption the check below rejects it with
            // Encryptor.18, wrapped as Encryptor.02.
            if( encData.getType() == null)
                encData.setContent(false);
                
            if( !encData.getType().equals("http://www.w3.org/2001/04/xmlenc#Element") )
                throw new EncryptorException("Encryptor.18");
            // The document is not changed here. The returned element is only built, and
            // updateElement must be called to put it in place of the plaintext.
            encData.encrypt2();
            // The counter fires only after encrypt2 returned without error.
            XMLEncCounter.getInstance().trigger(TransactionCounter.XML_ENCRYPTION);
            return encData.createElement();
        } catch (Exception e) {
            throw new EncryptorException("Encryptor.02", e);
        }
    }
    /**
     * <p>It replaces the given element in its DOM tree with its EncryptedData element</p> 
     * 
     * @param element the element to be encrypted
     * @exception EncryptionHandlerException Uninitialized 
     */
    public void updateElement(Element element) throws EncryptionHandlerException {
        // Expects the element to be registered and to have a parent node; neither is checked here.
        EncryptedData encData = (EncryptedData)super.getEncryptedDataTable().get(element);
        element.getParentNode().replaceChild(encData.getElement(), element);
        encData.markProcessed();
        // The table is re-keyed from the plaintext element to the EncryptedData element that
        // replaced it, so later lookups for this entry must use the new element.
        super.getEncryptedDataTable().remove(element);
        super.getEncryptedDataTable().put(encData.getElement(), encData);
    }
    
     /**
     * <p>It performs encryption of element contents</p> 
     * <p>If no type is set yet, the element is marked for content encryption.</p>
     * @param element the element whose children is to be encrypted.
     * @return the Element with encrypted data
     * @exception EncryptorException Uninitialized 
     */
    public Element encryptContent(Element element) throws EncryptorException {
    
        try{
            EncryptedData encData = (EncryptedData)super.getEncryptedDataTable().get(element);
            if( encData == null )
                throw new EncryptorException("Encryptor.11");
                
            // Mirror of encryptElement: an unset type becomes content encryption, while an earlier
            // element type fails with Encryptor.21, wrapped as Encryptor.03.
            if( encData.getType() == null)
                encData.setContent(true);	
            
            if( !encData.getType().equals("http://www.w3.org/2001/04/xmlenc#Content") )
                throw new EncryptorException("Encryptor.21");
            // As in encryptElement, the document is untouched here; updateContent performs the
            // replacement.
            encData.encrypt2();
            XMLEncCounter.getInstance().trigger(TransactionCounter.XML_ENCRYPTION);
            return encData.createElement();
        } catch (Exception e) {
            throw new EncryptorException("Encryptor.03", e);
        }
    }
    
    
	/**
	 * <p>Replaces the children of the given element with its EncryptedData element</p>
	 * 
	 * @param  element  the element whose content was encrypted
	 * @exception EncryptionHandlerException Uninitialized 
	 */
	public void updateContent(Element element) throws EncryptionHandlerException {
		EncryptedData encData = (EncryptedData)super.getEncryptedDataTable().get(element);
		    
        // Removes children from the front until none remain; the child list is live, so item(0) is
        // a different node on each pass.
        while( element.hasChildNodes() )
            element.removeChild( element.getChildNodes().item(0) );
    
        // The EncryptedData element ends up as the only child.
        element.appendChild(encData.getElement());
    
        encData.markProcessed();
        // As in updateElement, the entry moves from the parent element to the inserted
        // EncryptedData element; the parent stays in the document but is no longer a key.
        super.getEncryptedDataTable().remove(element);
        super.getEncryptedDataTable().put(encData.getElement(), encData);
	}
	/**
	 * <p>It is used to print data stored on <code>EncryptedDataTable</code> </p>
	 */
    private void dumpElements() {
        // Every key is cast to Element and printed by its Id attribute next to the EncryptedData's
        // m_id.
        Hashtable elTab = super.getEncryptedDataTable();
        Enumeration enu = elTab.keys();
    	
        while( enu.hasMoreElements() ) {
            Element key = (Element) enu.nextElement();
            EncryptedData encData = (EncryptedData) elTab.get(key);
        	
            System.out.println("key element:    " + key.getAttribute("Id"));
            System.out.println("EncryptedData : " + encData.m_id);
        }
        System.out.println("done");
    }

    /**
     * <p>It performs data encryption of a binary object</p>
     * 
     * @param id the URI or ID of element to be encrypted
     * @return the Element with encrypted data
     * @exception EncryptorException Uninitialized 
     */
    public Element encryptBinary(String id) throws EncryptorException{
    
        try{
            // The same table holds Element, String and InputStream keys; here the lookup uses the
            // id string exactly as it was registered.
            EncryptedData encData = (EncryptedData)super.getEncryptedDataTable().get(id);
    
            if( encData == null  )
                throw new EncryptorException("Encryptor.11");
                
            encData.encrypt2();
            XMLEncCounter.getInstance().trigger(TransactionCounter.XML_ENCRYPTION);
            return encData.createElement();
        } catch (Exception e) {
            throw new EncryptorException("Encryptor.03", e);
        }
    }
    
    /**
     * <p>It performs data encryption of a binary object</p>
     * 
     * @param in the InputStream to be encrypted
     * @return the Element with encrypted data
     * @exception EncryptorException Uninitialized 
     */
     public Element encryptBinary(InputStream in) throws EncryptorException{
    
        try{
            // InputStream does not override equals, so only the very stream instance that was
            // registered is found.
            EncryptedData encData = (EncryptedData)super.getEncryptedDataTable().get(in);
    
            if( encData == null  )
                throw new EncryptorException("Encryptor.11");
            encData.encrypt2();
            XMLEncCounter.getInstance().trigger(TransactionCounter.XML_ENCRYPTION);
            return encData.createElement();
        } catch (Exception e) {
            throw new EncryptorException("Encryptor.03", e);
        }
    }
    /**
	 * <p>Finishes every referenced EncryptedDataSet.</p>
	 * @return true if at least one set was finalized
	 */
	public boolean encrypt() throws EncryptorException{
		try{
            Vector refs = super.getReferences();
            boolean processado = false;
        
            // Every set is finished even after one has reported finalized. processado only records
            // whether at least one did, and stays false for an empty reference list.
            for( int i=0; i < refs.size(); ++i ){
                EncryptedDataSet dSet = (EncryptedDataSet)refs.elementAt(i);
                dSet.finish();
            
                if( dSet.isFinalized() )
                    processado = true;
            }
            // The counter fires once per call, however many sets were finalized.
            if( processado ) {
                XMLEncCounter.getInstance().trigger(TransactionCounter.XML_ENCRYPTION);
            }
            return processado;
        } catch(Exception e){
            throw new EncryptorException("Encryptor.04", e);
        }
	}
    /**
     * <p>It adds a <code>X509Certificate</code> as recipient for the given element.</p>
     * <p>If the element has no EncryptedData yet, a new EncryptedDataSet is created for it.</p>
     * @param  element the element 
     * @param  cert the X509Certificate
     * @exception EncryptorException EncryptedDataException
	 */
    public void setRecipient(Object element, X509Certificate cert) throws EncryptorException{
    
        try {
            EncryptedData encData = (EncryptedData)super.getEncryptedDataTable().get(element);
            EncryptedDataSet dSet = null;
    
            // Same pattern as setKeyEncryptionKey. An existing EncryptedData receives the
            // certificate in its own set; otherwise a new set is built for the element before the
            // certificate is added.
            if( encData != null ) {
                dSet = encData.getEncryptedDataSet();
                dSet.addCertificate(cert);
            } else {
                dSet = new EncryptedDataSet(this);
                dSet.addData(element);
                dSet.addCertificate(cert);
            }
        } catch (EncryptedDataException e) {
            throw new EncryptorException("Encryptor.05", e);
        }
    }	
    /**
     * <p>It passes the given value to the EncryptedData of the given element.</p>
     * @param  element the element 
     * @param  eData the value to set
     * @exception EncryptorException EncryptedDataException
	 */
    public void setEncryptedDataId(Object element, String eData) throws EncryptorException{
        // The value is handed to setType. An unregistered element makes the cast value null, and
        // the resulting NullPointerException is reported as Encryptor.07, just like a type error.
        try{
            ((EncryptedData)super.getEncryptedDataTable().get(element)).setType(eData);
        }catch (EncryptedTypeException e) {
            throw new EncryptorException("Encryptor.07", e);
        }catch (NullPointerException e) {
            throw new EncryptorException("Encryptor.07", e);
          }
    }
	/**
     * <p>It defines the cipher reference URI for the given element.</p> 
     * @param  element the element
     * @param  uri the cipher reference URI
     * @exception EncryptorException EncryptedDataException
     */ 
    public void setCipherURI(Object element, String uri) throws EncryptorException{
    
		try {
            ((EncryptedData)super.getEncryptedDataTable().get(element)).setReference(uri);
        } catch (Exception e) {
            throw new EncryptorException("Encryptor.16", e);
        }
    } 
    
    /**
     * <p>It gets the ciphered data stored for the given URI</p>
     * @param name the URI
     * @return the ciphered data
    */
    public byte[] getCipherText(String name){
    
        // A null name and an unknown name both give null.
        if( name==null )
            return null;
        else
    	    return (byte[])cipherTexts.get(name);
    }
    /**
     * <p>It stores the ciphered data for the given URI</p>
     * @param name the URI
     * @param cipherText the ciphered data
    */
    protected void setCipherText(String name, byte[] cipherText){
    
        // A null name or null ciphertext is ignored without error; a repeated name overwrites the
        // earlier ciphertext.
        if( name==null || cipherText==null)
            return;
        else
    	    cipherTexts.put(name, cipherText);
    }
    /** 
     * <p>It defines the scope of encryption for the given element</p>
	 * @param element the element
     * @param content it defines what must be encrypted: true means content
	 * @exception EncryptorException Uninitialized 
     */
    public void setContentOnly(Element element, boolean content) throws EncryptorException{
    
        try{
            EncryptedData encData = (EncryptedData)super.getEncryptedDataTable().get(element);
            // Only EncryptedDataException is caught here, so this Encryptor.09 reaches the caller
            // unwrapped, unlike in getSymmetricAlgorithm(Element).
            if( encData == null )
                throw new EncryptorException("Encryptor.09");
            encData.setContent(content);
        }
        catch (EncryptedDataException e){
    	    throw new EncryptorException("Encryptor.08", e);
        }
    }
    /**
     * <p>It returns XML Document as a Document object.</p>
     * <p>See {@link #getEncryptedElementSets} and {@link EncryptedElementSet}</p>
     * @return the Document
     */ 
    public Document toDocument(){
        return super.getDocument();
    }
    
    /**
     * <p>It returns the recipient certificates of the given element.</p>
     * @param  element the element
     * @return an array of certificates
     * @exception EncryptorException EncryptedTypeException
     */ 
    public X509Certificate[] getRecipients(Object element) throws EncryptorException{
    	
        try{
            EncryptedData d = (EncryptedData)super.getEncryptedDataTable().get(element);
            // This Encryptor.09 is caught below and wrapped, so callers always get Encryptor.10.
            if( d == null )
                throw new EncryptorException("Encryptor.09");
    	    
            return d.getCertificates();
        } catch (Exception e) {
            throw new EncryptorException("Encryptor.10", e);
        }
    }
    /** 
     * <p>It returns an EncryptedElementSet for every finalized EncryptedDataSet.</p>
	 * @return an array of {@link EncryptedElementSet} found so far, or null if there is none.
     */
    public EncryptedElementSet[] getEncryptedElementSets() {
    
        // Two passes over the same references. The first counts finalized sets so the array is
        // sized exactly; the second fills it in the same order. With no finalized set the result
        // is null, not an empty array.
        EncryptedElementSet eSet[] = null;
        Vector refs = super.getReferences();
        int j=0;
        for( int i=0; i<refs.size(); i++) {
            if( ((EncryptedDataSet)refs.elementAt(i)).isFinalized() )
                j++;
        }
        if( j==0 )
            return eSet;
    	
        eSet = new EncryptedElementSet[j];
        j=0;
        for( int i=0; i<refs.size(); i++) {
            if( ((EncryptedDataSet)refs.elementAt(i)).isFinalized() ) {
                eSet[j++] = new EncryptedElementSet(this, (EncryptedDataSet)refs.elementAt(i));
            }
        }
        return eSet;
    }

    /**
     * <p>Returns an <code>EncryptedData</code> Element created for the given element.</p> 
     * @param id the id of the element whose EncryptedData Element we want 
     * @exception EncryptionHandlerException Uninitialized
     */
    public Element getEncryptedDataElement(String id) throws EncryptionHandlerException{
		// An unregistered id makes the cast value null, so this throws NullPointerException rather
		// than a toolkit exception.
		return ((EncryptedData)super.getEncryptedDataTable().get(id)).createElement();
    }
    
     /**
     * <p>Returns an <code>EncryptedData</code> Element created for the given InputStream.</p> 
     * @param in the InputStream whose EncryptedData Element we want 
     * @exception EncryptionHandlerException Uninitialized
     */
    public Element getEncryptedDataElement(InputStream in) throws EncryptionHandlerException{
        // The stream must be the registered instance, or a NullPointerException results.
        return ((EncryptedData)super.getEncryptedDataTable().get(in)).createElement();
    }
    
    /**
     * Package-level access to the IdResolver created in the constructor.
     */
    IdResolver getIdResolver() {
        return helper;
    }
}
