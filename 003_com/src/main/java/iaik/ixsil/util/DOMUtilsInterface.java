package iaik.ixsil.util;

import iaik.ixsil.exceptions.DOMUtilsException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;

/**
 * <p>Title: IXSIL DOMUtilsInterface</p>
 *
 * <p>Description: Interface for encapsulation of XML document creation</p>
 */
public interface DOMUtilsInterface {

    /**
     * Validates dsig signature element against schema.
     * 
     * @param signatureDOMElem &lt;dsig:Signature&gt; DOM object to validate
     * @param noNamespaceSchemaLocation String schema location, consult Xerces docs
     * @param schemaLocation String schema location, consult Xerces docs
     * @throws DOMUtilsException
     * @return ds:Signature DOM element (normalized by schema validation)
     */
    Element schemaValidateSignatureElement(Element signatureDOMElem,
    		String noNamespaceSchemaLocation, String schemaLocation)
		throws DOMUtilsException;

	/**
     * Replaces a given document element with another dom object (of this dom node type).<br>
     * Performs Document association on the new element adopting proper Document
     *    
     * @param oldSigElem Old DOM dsig signature element (will be replaced)
     * @param newSigElem New DOM dsig signature element (will replace)
     * @throws DOMUtilsException
     */
    void replaceSignatureElement(Element oldSigElem, 
    		Element newSigElem)
		throws DOMUtilsException;
	
    /**
     * Creates a new, empty dom document.
     *
     * @return an empty Document
     */
    Document createDocumentFromScratch();

    /**
     * Creates a new document traversal for a given document
     * @param doc Document 
     *
     * @return DocumentTraversal on given document
     */
    DocumentTraversal getDocumentTraversal(Document doc);

    /**
     * Parses the content of a specified xml document and creates the according
     * dom document.
     *
     * @param xmlDocStream InputStream the xml document as input stream
     * @param base URI URI to resolve relative URIs of elements
     * @param validate int validation option (see DOMUtils.VALIDATION_DYNAMIC_,
     *                     DOMUtils.VALIDATION_NO_, DOMUtils.VALIDATION_YES_)
     * @param noNamespaceSchemaLocation String for validation if requested
     * @param schemaLocation String for validation if requested
     *
     * @return the dom document for the given xml instance document
     *
     * @throws DOMUtilsException
     */
    Document createDocumentFromXMLInstance(InputStream xmlDocStream,
                                                           URI base, int validate, String noNamespaceSchemaLocation,
                                                           String schemaLocation) throws DOMUtilsException;

    /**
     * Get child element of parent by namespace, localName and occurence
     *
     * @param parent Element element to get child of
     * @param namespace String namespace of the searched child (or null for no namespace)
     * @param localName String name of the searched child
     * @param occurence int n-th occurence of the child (1 for first, 2 for second, ...)
     *
     * @return Element the searched child (or null if not found)
     */
    Element getChildElementByTagNameNS(Element parent, String namespace,
                                                       String localName, int occurence);

    /**
     * Checks whether the element matches given namespace and name or not.
     *
     * @param element Element to check
     * @param namespace String namespace to check (or null for no namespace)
     * @param localName String name to check
     *
     * @return true if element matches given namespace and name (false otherwise)
     */
    boolean checkExpandedElementName(Element element, String namespace,
                                     String localName);


    /**
     * Sets or removes (if value == null) attribute with given namespace, prefix
     * (to generate), localname and the given value (or removes the attribute if
     * value == null).
     *
     * @param elem Element to set attribute for
     * @param namespaceURI String
     * @param namespacePrefix String
     * @param localName String name to check
     * @param value String value to set (or null to remove)
     */
    void setAttribute(Element elem, String namespaceURI, 
    		String namespacePrefix, String localName, String value);

    /**
     * Adapts list object as NodeList.
     *
     * @param nodes List of Node objects to adapt
     *
     * @return NodeList adapted list
     */
    NodeList listToNodeList(List nodes);

    /**
     * Registers the given element as value of given id.
     *
     * @param owningDoc Document document element owns to
     * @param candidate Element candidate to set id for
     * @param idValue String id value to set
     *
     * @throws DOMUtilsException
     */
    void registerID(Document owningDoc, 
            Element candidate, String idValue) throws DOMUtilsException;

    /**
     * Unregisters the given element as value of given id.
     *
     * @param owningDoc Document document element owns to
     * @param idValue String id value to set
     *
     * @throws DOMUtilsException
     */
    void unregisterID(Document owningDoc, 
            String idValue) throws DOMUtilsException;

    /**
     * Serializes a document (as XML) to a given stream.
     *
     * @param doc Document the document to serialize
     * @param documentSurface OutputStream the stream to serialize to
     *
     * @throws DOMUtilsException
     */
    void serializeDocument(Document doc, OutputStream documentSurface) 
    throws DOMUtilsException;

    /**
     * Serializes a document (as XML) to a given stream.
     *
     * @param doc Document the document to serialize
     * @param documentSurface OutputStream the stream to serialize to
     * @param xmlEncoding String the encoding (e.g. UTF-8, etc.) the xml shall have 
     *
     * @throws DOMUtilsException
     */
    void serializeDocument(Document doc, OutputStream documentSurface, String xmlEncoding) 
    throws DOMUtilsException;

    
    /**
     * Serializes an element (as XML, without any document) to a given stream.
     *
     * @param elem Element the element to serialize
     * @param elementSurface OutputStream the stream to serialize to
     *
     * @throws DOMUtilsException
     */
    void serializeElement(Element elem, OutputStream elementSurface) 
    throws DOMUtilsException;

}
