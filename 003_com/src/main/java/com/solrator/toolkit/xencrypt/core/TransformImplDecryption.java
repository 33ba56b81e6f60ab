package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.UserNotLoggedInException;
import com.solrator.toolkit.tracing.TraceLog;
import com.solrator.toolkit.tracing.TraceLogFactory;
import com.solrator.toolkit.xencrypt.exceptions.DecryptorException;
import com.solrator.toolkit.xencrypt.exceptions.EncryptionHandlerException;
import com.solrator.toolkit.xencrypt.exceptions.XMLERuntimeException;
import com.solrator.toolkit.xencrypt.init.XMLEInit;

import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.CanonicalXMLSerializerException;
import iaik.ixsil.exceptions.URIException;
import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.CanonicalXMLSerializerImpl;
import iaik.ixsil.util.DOMUtils;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;
import iaik.ixsil.util.XPathUtilsInterface;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is an implementation of the Decrypt Transform
 * 
 */
public class TransformImplDecryption extends Transform {
    
    /**
     * Serves both as the Algorithm attribute value and as the namespace of the Except elements.
     */
    protected static final String DEFAULT_ALGORITHM_URI = "http://www.w3.org/2001/04/decrypt#";

    private static TraceLog LOG;
    
    private Document document = null;
    private Element transformElement = null;
    private boolean hasParameters = false;
    private Vector exceptUris;
    private String[] encryptedDataIds;
    private Vector pendingIds;
    private Decryptor decryptor;
    /**
     * Static, so setInitializer on any instance changes it for all of them; createDecryptor uses
     * whichever value was set last.
     */
    private static XMLEInit initializer = null;
    
    /** The decrypt transform parameters */
    Vector users;//parametros para descifragem
    Vector recipients;
 
    static {
    	LOG= TraceLogFactory.getInstance().getTraceLogInstance("com.solrator.toolkit.xencrypt.core.TransformImplDecryption", 
		    	"TransformImplDecryption");
    }	
    
    /****************************************************************************************************/

    /**
    * Constructs an instance.
    */
    public TransformImplDecryption() {
        users = new Vector();
        recipients = new Vector();
        
        exceptUris = new Vector();
        this.encryptedDataIds = null;
        this.pendingIds = new Vector();
        
        try {
            // The constant URI is not expected to fail parsing; if it does, the checked exception
            // becomes a runtime one.
            setURI(new URI(DEFAULT_ALGORITHM_URI));
        } catch (URIException e) {
        	throw new XMLERuntimeException("XMLERuntime.01", e);
        }
    }
    /**
     * Sets the initializer shared by all instances of this transform
    */
    public void setInitializer(XMLEInit init) {
    	TransformImplDecryption.initializer = init;
    }
    /**
     * This method sets an User to TransformDecrypt in order to be used in the transform
     * 
     * @param u
     */
    public void setUser(User u) {
    	this.users.addElement(u);
    }
     
    /**
    * Returns the Vector containing the Users In case of no parameters on the Element, 
    * returns null
    *
    * @return user Vector of User
    */
    public Vector getUsers() {
        // Null until setParameters has been called, even when users were already added with
        // setUser.
        if (!hasParameters )
            return null;
        return users;
    }
    /**
     * Returns the list of Recipients of the Document to be decrypted
     * 
     * @return String vector containing the strings of the entrust user label
     */
     public Vector getRecipients(){
     	if( !hasParameters )
     		return null;
     	else
     		return recipients;
     	
     }
    /**
    * This method sets the Element that contains the Decrypt Parameters
    * 
    */
    public void setParameters(Element parameters) throws AlgorithmException {   
        Utils.checkArgForNull(parameters, "transformElement");
        // Makes transform decrypt instead of appending Except elements, and lets getUsers and
        // getRecipients return their lists.
        hasParameters = true;
        transformElement = parameters;
        // Except URIs are appended to exceptUris, which is never cleared, so calling setParameters
        // again adds to the earlier list.
        readExceptParameters();
    }
    /**
    * This method creates the Transform Encryption Element
    *
    * @return transformElement An representation of a Decryption Transform Element
    */
    public Element toElement(Document doc) throws AlgorithmException {   
        Utils.checkArgForNull(doc, "document");
        if( uri_==null ) {
            throw new AlgorithmException("Algorithm.20");
        }
        // transformWithoutParameters creates Except elements with this document and appends them
        // to this element, so toElement must run before transform when no parameters were set.
        document = doc;
        transformElement = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#",
                                         IXSILInit.getInitProperty("namespacePrefix.XMLSignature")+"Transform");
        transformElement.setAttributeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_,
                                         "Algorithm", uri_.toString());
        
        return transformElement;
    }
    /**
    * Decrypts the input node set when parameters were set; otherwise appends Except
    * elements and returns the input node set.
    * 
    * @return NodeList with the result
    */
    public Object transform() throws AlgorithmException {
        // One of the two inputs is required. An octet stream is parsed, and every node, attribute
        // and namespace node of it is selected as the node set.
        if( inputNodeSet_==null && inputOctetStream_==null ) {
            throw new AlgorithmException("Algorithm.108");
        }
        if( inputNodeSet_ == null ) {
            try {
                Document tmp=DOMUtils.createDocumentFromXMLInstance(
                                inputOctetStream_, inputURI_,
                                DOMUtils.VALIDATION_DYNAMIC_, null, null);
                XPathUtilsInterface xpaths=XPathUtilsInterface.getInstance();
                xpaths.setupContext("(.//. | .//@* | .//namespace::*)",tmp, null, null);
                inputNodeSet_ = xpaths.selectNodeSet(tmp);
            } catch(Exception ae) {
                throw new AlgorithmException("Algorithm.106", ae);
            }
        }
        LOG.trace("BEFORE decryption: " + inputNodeSet_.getLength() + " nodes.");
        
        NodeList ret = null;
        
        if( hasParameters==true ) {
            ret = decryptUntilStable(inputNodeSet_);
        } else {
            ret = transformWithoutParameters();
        }
        
        return ret;
    }

	/**
	 * Performs decryption operations until there are no more pending <EncryptedData> elements to decrypt
	 * @param	nodes	input nodes after canonicalization
	 * @return	nodes list of nodes after decryption
	 * @exception	AlgorithmException	Exception
	 */
    private NodeList decryptUntilStable(NodeList nodes) throws AlgorithmException {
        NodeList currentNodes = nodes;
        
        // Each pass rescans the current nodes, decrypts every EncryptedData not named by an
        // Except, and reselects nodes from the decryptor's document. Decrypted content that itself
        // holds EncryptedData is handled on the next pass, and the loop ends only when no pending
        // Id remains.
        while (true) {
            collectEncryptedIds(currentNodes);
            findPendingEncryptedIds();
            if( pendingIds.size()==0 ) {
                return currentNodes;
            }
            
            try {
                decryptPendingElements(currentNodes);
                
                Document dom = decryptor.toDocument();
                    
                XPathUtilsInterface xpaths=XPathUtilsInterface.getInstance();
                xpaths.setupContext("(.//. | .//@* | .//namespace::*)",dom, null, null);
                NodeList tmp = xpaths.selectNodeSet(dom);
                ArrayList tmpVec = new ArrayList();
                // the first two nodes are skipped
                for (int i=2;i<tmp.getLength();++i) {
                    tmpVec.add(tmp.item(i));
                }
                currentNodes = DOMUtils.listToNodeList(tmpVec);
                LOG.trace("AFTER decryption: " + currentNodes.getLength() + " nodes.");
            } catch(Exception ae) {
                throw new AlgorithmException("Algorithm.107", ae);
            }
        }
    }

    /**
	 * Transform operation which returns the incoming node set unchanged.
	 * This method will be used if the Decrypt transform has no parameters.
	 * 
	 * @return NodeList with the result
	 */
    private NodeList transformWithoutParameters() {
        // For each EncryptedData element found in the input node set,
        // an Except is appended to the Transform parameters.
        collectEncryptedIds(inputNodeSet_);
        // The input is returned unchanged; only the transform element gains Except children.
        appendExceptElements();
        return inputNodeSet_;
    }
	/**
	 * It sets encryptedDataIds with all Id's of EncryptedData elements found on NodeList
	 * 
	 * @param nodes
	 */
	
    private void collectEncryptedIds(NodeList nodes) {
        Vector tmp = new Vector();
        
        // Reset on every call, so a scan that finds no EncryptedData leaves null rather than the
        // previous pass's Ids.
        encryptedDataIds = null;

        LOG.trace("There are " + nodes.getLength() + " nodes to search");         
        
        // Walks from the last node to the first, so Ids are gathered, and later decrypted, in
        // reverse document order.
        for( int i=nodes.getLength()-1; i>=0; --i ) {
            Node n=nodes.item(i);
            
            // Matched by local name only, in any namespace; a match without an Id attribute is
            // skipped.
            if( n.getNodeType()==Node.ELEMENT_NODE )
            if( n.getLocalName().equals("EncryptedData") ) {
                Element e = (Element)n;
                Attr a=e.getAttributeNode("Id");
                if( a!=null )
                    tmp.addElement(a.getValue());
            }
        }
        LOG.trace("There are " + tmp.size() + " EncryptedData elements");
        
        if( tmp.size()==0 )
            return;
        
        encryptedDataIds = new String[tmp.size()];
        tmp.copyInto(encryptedDataIds);
    }	
    
    /**
    * This method creates an array of pending <EncryptedData> elements whose Id attributes do NOT appear in the
    * Decrypt Transform Parameters
    * 
    **/
    
    private void findPendingEncryptedIds() {
        pendingIds.clear();
        
        if( encryptedDataIds==null )
            return;

        if( encryptedDataIds.length==0 ) 
            return;

        for( int i=0; i<encryptedDataIds.length; ++i ) {
            // The Id becomes a fragment-only URI string so it compares with the Except URIs, which
            // readExceptParameters also stored through URI.toString.
            String S = new URI(null, null, null, null, encryptedDataIds[i]).toString();
        
            boolean found = false;
            
            // Exact, case-sensitive match, whereas findEncryptedDataElement compares Ids ignoring
            // case.
            for( int k=0; k<exceptUris.size(); ++k )
                if( S.equals((String)exceptUris.elementAt(k)) ) {
                    found=true;
                    break;
                }
            if( found==false )
                pendingIds.addElement(encryptedDataIds[i]);
        }

        LOG.trace("There are " + pendingIds.size() + " EncryptedData elements that must be decrypted.");
    }

    /**
	 * This method is used when no parameters are specified in the Decrypt Transform.
	 * It appends an Except element to the Decrypt Transform for each
	 * <EncryptedData> element found.
	 */
    private void appendExceptElements() {
        if( encryptedDataIds==null )
            return;

        if( encryptedDataIds.length==0 ) 
            return;
            
        Vector uris = new Vector();

        for( int i=0; i<encryptedDataIds.length; ++i ) {
            String S = new URI(null, null, null, null, encryptedDataIds[i]).toString();
            uris.addElement(S);
        }

        for( int i=0; i<uris.size(); ++i ) {
            Element except = document.createElementNS(DEFAULT_ALGORITHM_URI, "dcrpt:Except");
            // "dcrpt:" minus its trailing colon gives "dcrpt", so prefix is "xmlns:dcrpt",
            // declaring the prefix used in the element name.
            String prefix = "xmlns:" + "dcrpt:".substring(0, "dcrpt:".length() - 1);
            except.setAttributeNS("http://www.w3.org/2000/xmlns/", prefix, DEFAULT_ALGORITHM_URI);
            except.setAttributeNS(null, "URI", (String)uris.elementAt(i));
            transformElement.appendChild(except);
        }
    }

    /**
	 * This method parses through the algorithm parameters Element and builds a Vector of strings
	 * that contain the URI references for the <Except> elements of the Decrypt Transform
	 */
    private void readExceptParameters() throws AlgorithmException {
        
        // The Algorithm attribute is only traced, not compared with this transform's URI.
        Attr algo = transformElement.getAttributeNode("Algorithm");
        if( algo!=null ) {
            String s = algo.getValue();
            LOG.trace("\"Algorithm\" attribute = " + s);
        }
        
        try {
            Vector ve = getChildElementsByName(transformElement, DEFAULT_ALGORITHM_URI, "Except");
            LOG.trace("There are " + ve.size() + " " + "Except" + " elements");
    
            for( int i=0; i<ve.size(); ++i ) {
                Element cipherReference = (Element)ve.elementAt(i);
                
                Attr n=cipherReference.getAttributeNode("URI");
                if( n!=null ) {
                    URI uri = new URI(n.getValue());
                    exceptUris.addElement(uri.toString());
                    LOG.trace("URI = " + uri.toString());
                }
            }
        } catch(Exception ae) {
            throw new AlgorithmException("Algorithm.109");
        }
    }

    /**
	 * This method returns the direct children of the given element with
	 * the namespace and tag name given in the parameters
	 * 
	 * @param form The element where the search will take place
 	 * @param namespace Namespace
	 * @param tag Tag of the searched elements
	 * 
	 * @return found a Vector of all elements found 
	 */
	private Vector getChildElementsByName(Element form, String namespace, String tag) {
		NodeList list;
		Vector found = new Vector();
		Element parent = form;
		// getElementsByTagNameNS returns all descendants; the parent check keeps direct children
		// only, so nested Except elements are ignored.
		list = form.getElementsByTagNameNS(namespace, tag);
		LOG.trace("Decrypt Transform has " + list.getLength() + " " + tag + " descendents.");
		for (int i=0; i<list.getLength(); i++){
			Node node = list.item(i);
			if (node.getParentNode().equals(parent)) {
				found.addElement(node);
			}
		}
		return found;
	}
    
    /**
    * This method handles the decryption of the pending <EncryptedData> elements, performing the following steps:
    * 1. Serialize the nodes and create a decryptor from them
    * 2. Collect the recipients of each pending EncryptedData element
    * 3. Decrypt each pending EncryptedData element and complete the decryption.
    * 
    */
    private void decryptPendingElements(NodeList nodes) throws EncryptionHandlerException, DecryptorException, FileNotFoundException,
                                                        UserNotLoggedInException, IOException, CanonicalXMLSerializerException, 
                                                        UnsupportedEncodingException {

        if( pendingIds.size() == 0 )
            return;
            
        InputStream in = CanonicalXMLSerializerImpl.getCanonicalXMLSerializer(nodes,true).serialize();
        
        byte[] ns = new byte[in.available()];
        in.read(ns);
        in.close();
        
        // A serialized node set can have several top-level nodes, so it is wrapped in <dummy> to
        // form one well-formed document. That wrapper is why decryptUntilStable skips the leading
        // nodes. The text is decoded and re-encoded as UTF-8.
        String tmp = "<dummy>" + new String(ns, "UTF8") + "</dummy>";
        
        ByteArrayInputStream in2 =  new ByteArrayInputStream(tmp.getBytes("UTF8"));
        // A new Decryptor is built on each pass and replaces the previous one.
        decryptor = createDecryptor(in2);
        
        Vector encryptedElements = new Vector();
        
        for( int i=0; i<pendingIds.size(); ++i ) {
            encryptedElements.addElement(findEncryptedDataElement((String)pendingIds.elementAt(i)));
        }

        // Step 1: Update the list with the recipients for this document....
        for( int i=0; i<encryptedElements.size(); ++i ) {
            // All recipients are gathered before any element is decrypted.
            Vector recips = decryptor.getRecipients((Element)encryptedElements.elementAt(i));
            for( int j=0; j<recips.size(); ++j ) {
                String recipient = (String)recips.elementAt(j);
                LOG.trace(recipient);
                boolean found = false;
                // Make sure we're not duplicating the recipient name.
                for( int k=0; k<recipients.size(); ++k ) {
                    // Names are compared ignoring case. The recipients list is never cleared, so
                    // it grows across passes and calls.
                    if( ((String)recipients.elementAt(k)).equalsIgnoreCase(recipient) ) {
                        found = true; // Found recipient already in list
                        break;
                    }
                }
                if( !found ) {
                    recipients.addElement(recipient); // Add recipient to list.
                }
            }
        }
        for( int i=0; i<encryptedElements.size(); ++i ) {
            decryptor.decrypt((Element)encryptedElements.elementAt(i));
            // pendingIds and encryptedElements were filled in the same order, so index i names the
            // element just decrypted.
            LOG.trace("Decrypted: " + (String)pendingIds.elementAt(i));
        }
         
        decryptor.decryptComplete();//conclui decrypt
    }

    /**
	 * This method returns the Element representing an <EncryptedData> element with the ID given
	 * by the input parameter
	 * @param id Id of the EncryptedData element
	 * @return element <EncryptedData> with the given Id
	 * @exception DecryptorException Exception
	 */
    private Element findEncryptedDataElement(String id) throws DecryptorException {
        
    	if (decryptor.isValidated()) {
	        // Attempt to resolve the given Id attribute value
	        decryptor.getDocument().getElementById(id);
		}
		
		// Try to get the EncryptedData elements from the document.
		NodeList elements = decryptor.getDocument().getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#",
                                                        "EncryptedData"); 
		// For each EncryptedData element, check the Id attribute for the given ID to resolve.
        Element retVal = null;
		// Limited to the XML Encryption namespace; takes the first element whose Id matches
		// ignoring case, or null when none does.
		for( int i=0; i<elements.getLength(); ++i ) {
			Element tmp = (Element)elements.item(i);
		    if (tmp.getAttribute("Id").equalsIgnoreCase(id)) {
                retVal = tmp;
                break;
            }
		}
        return retVal;
    }
    /**
	 * This method creates a decryptor object from the contents of the input stream given.
	 * 
	 * @param in A decrypted data input stream
	 * @return decryptor A decryptor with the contents of the input stream
	 * @exception EncryptionHandlerException EncryptionHandler
	 */
    private Decryptor createDecryptor(InputStream in) throws EncryptionHandlerException, UserNotLoggedInException {
        // Relies on the static initializer having been set through setInitializer.
        Decryptor dcrpt = new Decryptor(initializer, in);
        // This local shadows the recipients field and is used only for the trace below.
        Vector recipients = dcrpt.getRecipients();
        
        LOG.trace("There are " + recipients.size() + " recipients for this document:");
        // Every user given to setUser is added to each new Decryptor.
        for( int i=0; i<users.size(); ++i ) {
        	dcrpt.addUser((User)users.elementAt(i));
        }
        return dcrpt;
    }
}
