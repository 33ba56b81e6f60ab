package iaik.ixsil.util;

import iaik.ixsil.exceptions.DOMUtilsException;
import iaik.ixsil.exceptions.IXSILRuntimeException;
import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.init.IXSILInit;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * <p>Title: IXSIL DOMUtilsImpl</p>
 *
 * <p>Description: Xerces based implementation of DOMUtilsInterface.</p>
 */
public class DOMUtilsImpl implements DOMUtilsInterface {
	/**
     * SAX2 feature (see Xerces documentation)
     */
    protected static final String SAXFEATURE_VALIDATION_ =
        "http://xml.org/sax/features/validation";

    /**
     * SAX2 feature (see Xerces documentation)
     */
    protected static final String SAXFEATURE_DYNAMIC_VALIDATION_ =
        "http://apache.org/xml/features/validation/dynamic";

    /**
     * SAX2 feature (see Xerces documentation)
     */
    protected static final String SAXFEATURE_CONTINUE_AFTER_FATALERROR_ =
        "http://apache.org/xml/features/continue-after-fatal-error";

    /**
     * SAX2 feature (see Xerces documentation)
     */
    protected static final String SAXFEATURE_NAMESPACE_PROCESSING_ =
        "http://xml.org/sax/features/namespaces";

    /**
     * SAX2 feature (see Xerces documentation)
     */
    protected static final String SAXFEATURE_CREATE_ENTITY_REF_NODES_ =
        "http://apache.org/xml/features/dom/create-entity-ref-nodes";

    /**
     * SAX2 feature (see Xerces documentation)
     */
    protected static final String SAXFEATURE_INCLUDE_IGNORABLE_WHITESPACE_ =
        "http://apache.org/xml/features/dom/include-ignorable-whitespace";

    /**
     * SAX2 feature (see Xerces documentation)
     */
    protected static final String SAXFEATURE_EXTERNAL_GENERAL_ENTITIES_ =
        "http://xml.org/sax/features/external-general-entities";

    /**
     * SAX2 feature (see Xerces documentation)
     */
    protected static final String SAXFEATURE_EXTERNAL_PARAMETER_ENTITIES_ =
        "http://xml.org/sax/features/external-parameter-entities";

    /**
     * SAX2 feature (see Xerces documentation)
     */
    protected static final String SAXFEATURE_LOAD_EXTERNAL_DTD_ =
        "http://apache.org/xml/features/nonvalidating/load-external-dtd";

    /**
     * Parser property (see Xerces documentation)
     */
    protected static final String PROPERTY_EXTERNAL_SCHEMALOCATION_ =
        "http://apache.org/xml/properties/schema/external-schemaLocation";

    /**
     * Parser property (see Xerces documentation)
     */
    protected static final String PROPERTY_EXTERNAL_NONAMESPACESCHEMALOCATION_ =
        "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation";

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param doc Document
	 * @param documentSurface OutputStream
	 */
	public void serializeDocument(Document doc, OutputStream documentSurface) 
	throws DOMUtilsException {
		// With no encoding given, documents are written as UTF-8.
		this.serializeDocument(doc, documentSurface, "UTF-8");
	}
	
	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param doc Document
	 * @param documentSurface OutputStream
	 * @param xmlEncoding String
	 */
	public void serializeDocument(Document doc, OutputStream documentSurface, String xmlEncoding) 
	throws DOMUtilsException {
		Utils.checkArgForNull(doc, "doc");
		Utils.checkArgForNull(documentSurface, "documentSurface");
		Utils.checkArgForNull(xmlEncoding, "xmlEncoding");

		// Get java encoding for given xml encoding
		String javaEncoding = null;
		// Maps XML encoding names to Java charset names, ignoring case; "utf-8" becomes "UTF8".
		// Any other name is passed through unchanged, and a name Java does not know fails when the
		// writer is created, reported as DOMUtils.02.
		if (xmlEncoding.equalsIgnoreCase("UTF-8")) {
			javaEncoding = "UTF8";
		} else if (xmlEncoding.equalsIgnoreCase("UTF-16")) {
			javaEncoding = "UTF16";
		} else if (xmlEncoding.equalsIgnoreCase("ISO-8859-1")) {
			javaEncoding = "ISO8859_1";
		} else if (xmlEncoding.equalsIgnoreCase("US-ASCII")) {
			javaEncoding = "ASCII";
		} else {
			javaEncoding = xmlEncoding;
		}

		try {
			XMLSerializer serializer = null;
			OutputFormat ofmt = new OutputFormat();

  			ofmt.setLineSeparator(IXSILConstants.NL_);
  			// No indenting and preserved space, so serialization neither adds nor drops whitespace
  			// text.
  			ofmt.setIndenting(false);
  			ofmt.setPreserveSpace(true);
  			ofmt.setOmitXMLDeclaration(false);
  			// The declaration uses the XML name while the writer uses the Java name; both must
  			// denote the same charset or the declared encoding will not match the bytes.
  			ofmt.setEncoding(xmlEncoding);
  			serializer = new XMLSerializer(new OutputStreamWriter(documentSurface, javaEncoding), ofmt);

			serializer.serialize(doc);
		} catch (Exception e) {
			throw new DOMUtilsException("DOMUtils.02", e);
		}
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param elem Element
	 * @param elementSurface OutputStream
	 */
	public void serializeElement(Element elem, OutputStream elementSurface) 
	throws DOMUtilsException {
		Utils.checkArgForNull(elem, "elem");
		Utils.checkArgForNull(elementSurface, "elementSurface");

		try {
			XMLSerializer serializer = null;
			OutputFormat ofmt = new OutputFormat();

  			ofmt.setLineSeparator(IXSILConstants.NL_);
  			ofmt.setIndenting(false);
  			ofmt.setPreserveSpace(true);
  			// An element is written without an XML declaration and always as UTF8, regardless of
  			// its document's encoding.
  			ofmt.setOmitXMLDeclaration(true);
  			ofmt.setEncoding("UTF8");
  			serializer = new XMLSerializer(new OutputStreamWriter(elementSurface, "UTF8"), ofmt);

			serializer.serialize(elem);
		} catch (Exception e) {
			throw new DOMUtilsException("DOMUtils.03", e);
		}
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param signatureDOMElem Element
	 * @param noNamespaceSchemaLocation String
	 * @param schemaLocation String
	 * @throws DOMUtilsException
	 * @return Element
	 */
	public Element schemaValidateSignatureElement(
			Element signatureDOMElem, String noNamespaceSchemaLocation,
			String schemaLocation) throws DOMUtilsException {
		Utils.checkArgForNull(signatureDOMElem, "signatureDOMElem");

		try {
			// get signature schema file
			URI sigSchema = new URI(IXSILInit
					.getInitProperty("DOMUtils.SignatureSchema"));
			// A relative schema location in the init properties is resolved against the location
			// of the init properties themselves.
			sigSchema = URI.absolutizeURI(IXSILInit.getInitPropertiesURI(),
					sigSchema);

			// jar URIs are rebuilt from scheme and path only
			if("jar".equalsIgnoreCase(sigSchema.getScheme()))
			{
			    URI sigSchemaWorkaround = new URI(sigSchema.getScheme(), null, sigSchema.getPath(), null, null);
			    sigSchema = sigSchemaWorkaround;
			}

			// we do not have to check the element name...

			// we must serialize for reparsing for validation
			ByteArrayOutputStream sigDOMSerStream = new ByteArrayOutputStream();
			// Validation happens only while parsing, so the element is written out and parsed
			// again. The returned element belongs to a new document, not to the input's document.
			this.serializeElement(signatureDOMElem, sigDOMSerStream);
			
			// set tmp stream as inputstream
			ByteArrayInputStream sigDOMAsStream = new ByteArrayInputStream(
					sigDOMSerStream.toByteArray());

			DOMParser parser = new DOMParser();
			parser.setFeature(SAXFEATURE_VALIDATION_, true);
			// Fatal errors do not stop the parser by themselves; DOMUtilsErrorHandler decides from
			// init properties whether a problem aborts.
			parser.setFeature(SAXFEATURE_CONTINUE_AFTER_FATALERROR_, true);
			parser.setFeature(SAXFEATURE_NAMESPACE_PROCESSING_, true);
			// External entities and external DTDs are not loaded while reparsing.
			parser.setFeature(SAXFEATURE_EXTERNAL_GENERAL_ENTITIES_, false);
			parser.setFeature(SAXFEATURE_EXTERNAL_PARAMETER_ENTITIES_, false);
			parser.setFeature(SAXFEATURE_LOAD_EXTERNAL_DTD_, false);
			parser.setErrorHandler(new DOMUtilsErrorHandler());
			parser
					.setFeature(
							SAXFEATURE_INCLUDE_IGNORABLE_WHITESPACE_,
							true);
			if(noNamespaceSchemaLocation != null)
			{
				parser.setProperty(
						PROPERTY_EXTERNAL_NONAMESPACESCHEMALOCATION_,
						noNamespaceSchemaLocation);
			}
			
			String fullSchemaLocation = "http://www.w3.org/2000/09/xmldsig# " + sigSchema.toString();
			if(schemaLocation != null)
			{
				fullSchemaLocation += " " + schemaLocation;
			}
			parser.setProperty(PROPERTY_EXTERNAL_SCHEMALOCATION_,
					fullSchemaLocation);
			parser.parse(new InputSource(sigDOMAsStream));

			// return document root
			DocumentImpl outDoc = (DocumentImpl) parser.getDocument();
			// serialize the parsed root once, discarding the output
			this.serializeElement(outDoc.getDocumentElement(), new ByteArrayOutputStream());

			// return document root
			return outDoc.getDocumentElement();
		} catch (Exception e) {
			// Every failure is wrapped as DOMUtils.04, including parse errors rethrown by the
			// error handler.
			throw new DOMUtilsException("DOMUtils.04", e);
		}
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param oldSigElem Element
	 * @param newSigElem Element
	 */
	public void replaceSignatureElement(Element oldSigElem, 
			Element newSigElem) throws DOMUtilsException {
		Utils.checkArgForNull(oldSigElem, "oldSigElem");
		Utils.checkArgForNull(newSigElem, "newSigElem");

		try {
			// Both owner documents must be Xerces DocumentImpl; otherwise the cast fails and is
			// reported as DOMUtils.05.
			DocumentImpl owningDoc =
				(DocumentImpl) oldSigElem.getOwnerDocument();
			
			// get Ids from new document
			// get entry set
			Enumeration idEnum = 
				((DocumentImpl) 
						newSigElem.getOwnerDocument()).getIdentifiers();
			// store ids and elements
			Hashtable ids = new Hashtable();
			// Copies all identifiers of the new element's document, not only those inside
			// newSigElem. This happens before the element leaves that document.
			while (idEnum.hasMoreElements()) {
				String id = (String) idEnum.nextElement();
				ids.put(id, 
						((DocumentImpl) 
								newSigElem.getOwnerDocument()).getIdentifier(
										id));
			}

			// remove the new element from its own document and adopt it
			// into the current document
			Element adoptedNewSigElem =
				(Element) newSigElem.getParentNode().removeChild(newSigElem);
			// newSigElem must have a parent; it is detached from its old document before being
			// adopted into the owning one.
			owningDoc.adoptNode(adoptedNewSigElem);

			// do replaceing
			oldSigElem.getParentNode().replaceChild(adoptedNewSigElem,
					oldSigElem);
			
			// register stored ids in owning doc
			idEnum = ids.keys();
			
			// Runs after the replacement. Unlike registerID, there is no check here for an ID the
			// owning document already holds.
			while (idEnum.hasMoreElements()) {
				String id = (String) idEnum.nextElement();
				owningDoc.putIdentifier(id, (Element) ids.get(id));
			}
		} catch (Exception e) {
			throw new DOMUtilsException("DOMUtils.05", e);
		}
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @return Document
	 */
	public Document createDocumentFromScratch() {
		return new DocumentImpl();
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param doc Document
	 * @return DocumentTraversal
	 */
	public DocumentTraversal getDocumentTraversal(Document doc) {
		Utils.checkArgForNull(doc, "doc");
		// Only Xerces DocumentImpl instances are accepted; that class itself provides the
		// traversal.
		Utils.checkArgForCondition("doc", !(doc instanceof DocumentImpl));

		return (DocumentImpl) doc;
	}

	/**
	 * (see DOMUtilsInterface.java for details)
	 *
	 * @param xmlDocStream InputStream
	 * @param base URI
	 * @param validate int
	 * @param noNamespaceSchemaLocation String
	 * @param schemaLocation String
	 * @throws DOMUtilsException
	 * @return Document
	 */
	public Document createDocumentFromXMLInstance(
			InputStream xmlDocStream, URI base, int validate,
			String noNamespaceSchemaLocation, String schemaLocation)
			throws DOMUtilsException {
		Utils.checkArgForNull(xmlDocStream, "xmlDocStream");
		// validate must be one of the three DOMUtils constants.
		Utils.checkArgForCondition("validate",
				(validate != DOMUtils.VALIDATION_YES_) && (validate != DOMUtils.VALIDATION_NO_)
						&& (validate != DOMUtils.VALIDATION_DYNAMIC_));

		DOMParser parser = null;

		try {
			parser = new DOMParser();

			switch (validate) {
			case DOMUtils.VALIDATION_YES_:
				parser.setFeature(SAXFEATURE_VALIDATION_, true);
				break;
			case DOMUtils.VALIDATION_NO_:
				parser.setFeature(SAXFEATURE_VALIDATION_, false);
				break;
			case DOMUtils.VALIDATION_DYNAMIC_:
				parser.setFeature(SAXFEATURE_DYNAMIC_VALIDATION_, true);
				break;
			default:
				// Cannot be reached because of the argument check above; kept for values added
				// later.
				throw new IXSILRuntimeException("IXSILRuntime.01");
			}

			parser.setFeature(SAXFEATURE_CONTINUE_AFTER_FATALERROR_,
					true);
			parser.setErrorHandler(new DOMUtilsErrorHandler());

			parser.setFeature(
					SAXFEATURE_INCLUDE_IGNORABLE_WHITESPACE_, true);
			parser.setFeature(SAXFEATURE_NAMESPACE_PROCESSING_, true);
			// Entity references are not kept as separate nodes, and no external entities or
			// external DTDs are loaded.
			parser.setFeature(SAXFEATURE_CREATE_ENTITY_REF_NODES_, false);
			parser.setFeature(SAXFEATURE_EXTERNAL_GENERAL_ENTITIES_, false);
			parser.setFeature(SAXFEATURE_EXTERNAL_PARAMETER_ENTITIES_, false);
			parser.setFeature(SAXFEATURE_LOAD_EXTERNAL_DTD_, false);

			if(noNamespaceSchemaLocation != null) {
				parser.setProperty(
						PROPERTY_EXTERNAL_NONAMESPACESCHEMALOCATION_,
						noNamespaceSchemaLocation);
			}
			if(schemaLocation != null) {
				parser.setProperty(PROPERTY_EXTERNAL_SCHEMALOCATION_,
					schemaLocation);
			}

			InputSource source = new InputSource(xmlDocStream);

			if (base != null) {
				// The system ID gives the parser a base for relative references in the input.
				// Without it, the parser has no base URI to resolve against.
				source.setSystemId(base.toString());
			}

			parser.parse(source);

			return parser.getDocument();
		} catch (Exception e) {
			throw new DOMUtilsException("DOMUtils.01", e);
		}
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param parent Element
	 * @param namespace String
	 * @param localName String
	 * @param occurence int
	 * @return Element
	 */
	public Element getChildElementByTagNameNS(Element parent,
			String namespace, String localName, int occurence) {
		Utils.checkArgForNull(parent, "parent");
		Utils.checkArgForNull(localName, "localName");
		// occurence is 1-based; zero and negative values are rejected.
		Utils.checkArgForCondition("instance", occurence < 1);

		// get children nodes 
		NodeList children = parent.getChildNodes();
		Element out = null;
		// count elements matching
		int elemCount = 0;

		for (int i = 0; i < children.getLength(); i++) {
			// get current node
			Node currNode = children.item(i);

			// if node is element node and matches namespace and localname
			// then increase count
			if (currNode.getNodeType() == Node.ELEMENT_NODE
					&& checkExpandedElementName((Element) currNode, namespace,
							localName)) {
				// set current node as result (if count == occurence == searched)
				out = (Element) currNode;

				// out is overwritten on every match. The check below clears it when there were
				// fewer matches than asked for: with 2 matches and occurence 3, out holds the
				// second match and is then reset to null.
				if (++elemCount == occurence) {
					// we have found it
					break;
				}
			}
		}

		if (elemCount < occurence) {
			// child did not exist
			out = null;
		}

		return out;
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param element Element
	 * @param namespace String
	 * @param localName String
	 * @return boolean
	 */
	public boolean checkExpandedElementName(Element element,
			String namespace, String localName) {
		Utils.checkArgForNull(element, "element");
		Utils.checkArgForNull(localName, "localName");

		// Falls back to xmlns attributes when the DOM node carries no namespace URI.
		String expNamespace = getNamespaceOfElement(element);
		String expLocalName = element.getLocalName();
		boolean out = true;

		// Elements created without namespace support have a null local name and never match.
		if (!localName.equals(expLocalName)) {
			out = false;
		} else if (namespace == null) {
			// A null namespace matches only elements without a namespace.
			if (expNamespace != null) {
				out = false;
			}
		} else if (!namespace.equals(expNamespace)) {
			out = false;
		}

		return out;
	}

	 /**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param elem Element
	 * @param namespaceURI String
	 * @param namespacePrefix String
	 * @param localName String
	 * @param value String
	 */
	public void setAttribute(Element elem, String namespaceURI,
			String namespacePrefix, String localName, String value) {
		Utils.checkArgForNull(elem, "element");
		Utils.checkArgForNull(namespacePrefix, "namespacePrefix");
		// The prefix must be empty or end with ':', because the qualified name is the plain
		// concatenation: "ds:" + "Id" gives "ds:Id".
		Utils.checkArgForCondition("namespacePrefix",
				((namespacePrefix.length() > 0) && (!namespacePrefix.endsWith(":"))));
		Utils.checkArgForNull(localName, "localName");

		// The lookup uses namespace and local name only; on update, an existing attribute keeps
		// its old prefix.
		Attr attr =
			elem.getAttributeNodeNS(namespaceURI, localName);

		if (attr == null) // not set
		{
			if (value != null) {
				// set
				attr = elem.getOwnerDocument().createAttributeNS(namespaceURI, 
						namespacePrefix + localName);
				elem.setAttributeNodeNS(attr);
				attr.setValue(value);
			}

			// otherwise nothing to do (attr not present but shall be removed)
		} else // remove or update 
		{
			if (value == null) {
				// remove
				elem.removeAttributeNode(attr);
			} else {
				attr.setValue(value);
			}
		}
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param nodes List
	 * @return NodeList
	 */
	public NodeList listToNodeList(List nodes) {
		// A null list gives an empty NodeList. Otherwise the list is kept by reference, so later
		// changes to it are visible through the NodeList.
		return new NodeListImpl(nodes);
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param owningDoc Document
	 * @param candidate Element
	 * @param idValue String
	 * @throws DOMUtilsException
	 */
	public void registerID(Document owningDoc, Element candidate, 
			String idValue) throws DOMUtilsException {
		Utils.checkArgForNull(owningDoc, "owningDoc");
		Utils.checkArgForNull(candidate, "candidate");
		Utils.checkArgForNull(idValue, "idValue");

		// The candidate must already belong to owningDoc; adopt it first if it does not.
		if (candidate.getOwnerDocument() != owningDoc) {
			throw new DOMUtilsException("DOMUtils.06");
		}

		if (!(owningDoc instanceof DocumentImpl)) {
			throw new DOMUtilsException("DOMUtils.07");
		}

		DocumentImpl doc = (DocumentImpl) owningDoc;

		// The first registration wins: registering an existing ID again, even for another element,
		// is silently ignored.
		if (doc.getIdentifier(idValue) != null) {
			// id is already registered -> ignore
			return;
		}

		doc.putIdentifier(idValue, candidate);
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param owningDoc Document
	 * @param idValue String
	 * @throws DOMUtilsException
	 */
	public void unregisterID(Document owningDoc, 
			String idValue) throws DOMUtilsException {
		Utils.checkArgForNull(owningDoc, "owningDoc");
		Utils.checkArgForNull(idValue, "idValue");

		if (!(owningDoc instanceof DocumentImpl)) {
			throw new DOMUtilsException("DOMUtils.07");
		}

		DocumentImpl doc = (DocumentImpl) owningDoc;

		// Unregistering an unknown ID is a no-op, not an error.
		if (doc.getIdentifier(idValue) == null) {
			// no such id registered
			return;
		}

		doc.removeIdentifier(idValue);
	}
	
	 /**
	 * Returns the namespace of the node
	 *
	 * @param elem Element
	 * @return String
	 */
	protected String getNamespaceOfElement(Element elem) {
		Utils.checkArgForNull(elem, "element");

		String out = elem.getNamespaceURI();

		// Elements built without namespace support have no namespace URI, so the declarations are
		// looked up by walking the element and its ancestors.
		if (out == null)
		{
			boolean isDefinitionNS = false;
			String prefix = elem.getPrefix();
			if(prefix != null)
			{
				isDefinitionNS = true;
			}
			
            Node node = elem;
            // a turn at least up to root
            while((null != node) && (node.getNodeType() == Node.ELEMENT_NODE))
            {
            	Element nodeElem = (Element) node;
                NamedNodeMap attrs = nodeElem.getAttributes();  
                for(int j = 0; j<attrs.getLength(); j++)
                {
                	Attr attr = ((Attr)attrs.item(j));
                	String aName = attr.getNodeName();

                    // An unprefixed element takes the nearest default declaration; an empty xmlns
                    // value means no namespace and gives null.
                    if((!isDefinitionNS) && (aName.toLowerCase().equals("xmlns")))
                    {
                    	String ns = attr.getValue();
                    	if("".equals(ns))
                    	{
                    		ns = null;
                    	}
                        
                        return ns;
                    }

                    // A prefixed element takes the nearest xmlns:prefix declaration. substring(6)
                    // skips "xmlns:", and the prefix itself is compared case-sensitively.
                    if ((isDefinitionNS)
                            && (aName.toLowerCase().startsWith("xmlns:"))
                            && (aName.substring(6).equals(prefix)))
                    {
                    	return attr.getValue();
                    }
                }

                node = node.getParentNode();
            }
            
        }
		// null when no declaration was found before leaving the element nodes.
		return out;
	}
	
    /**
     * <p>Title: IXSIL DOMUtilsErrorHandler</p>
     *
     * <p>Description: Rethrows parse problems if configured to do so.</p>
     */
    protected class DOMUtilsErrorHandler implements ErrorHandler {
        /**
         * Recoverable error.
         *
         * @param exception The error information encoded as an exception.
         *
         * @throws org.xml.sax.SAXException
         */
        public void error(org.xml.sax.SAXParseException exception)
                   throws org.xml.sax.SAXException
        {
        	this.report("DOMUtils.ErrorHandler.reportErrors", exception);
        }

        /**
         * Non recoverable error.
         *
         * @param exception The error information encoded as an exception.
         *
         * @throws org.xml.sax.SAXException
         */
        public void fatalError(org.xml.sax.SAXParseException exception)
                        throws org.xml.sax.SAXException
        {
        	this.report("DOMUtils.ErrorHandler.reportFatalErrors", exception);
        }

        /**
         * Warning.
         *
         * @param exception The warning information encoded as an exception.
         *
         * @throws org.xml.sax.SAXException
         */
        public void warning(org.xml.sax.SAXParseException exception)
                     throws org.xml.sax.SAXException
        {
        	this.report("DOMUtils.ErrorHandler.reportWarnings", exception);
        }
        
        /**
         * Treats given exception: rethrows it if the given property is "true"
         * or cannot be read.
         * 
         * @param propertyName String
         * @param exception SAXParserException
         * @throws org.xml.sax.SAXException
         */
        protected void report(String propertyName, SAXParseException exception)
        throws org.xml.sax.SAXException
        {
        	boolean out = false;
        	
        	try
        	{
        		String prop = IXSILInit.getInitProperty(propertyName);
        		
        		// Only the value "true", in any case, makes the problem abort parsing; a missing
        		// or different value lets parsing continue.
        		if((prop != null) && (prop.toLowerCase().equals("true")))
        		{
        			out = true;
        		}
        	}
        	catch(Exception e)
        	{
        		// If the property cannot be read, parsing becomes strict and every problem is
        		// rethrown.
        		out = true;
        	}
        	if(out)
        	{
        		// The rethrown exception ends the parse; the calling DOMUtilsImpl method wraps it
        		// in a DOMUtilsException.
        		throw exception;
        	}
        }
    }

    /**
     * <p>Title: IXSIL NodeListImpl</p>
     *
     * <p>Description: Quick list to NodeList conversion.</p>
     */
    protected class NodeListImpl implements NodeList
    {
        /**
         * Wrapped list.
         */
        public List list_ = null;

        /**
         * Constructor
         *
         * @param list List
         */
        public NodeListImpl(List list) {
        	list_ = list;
            
            if(list_ == null)
            {
                // initialize empty list
            	list_ = new ArrayList();
            }
        }

		/* (non-Javadoc)
		 * @see org.w3c.dom.NodeList#getLength()
		 */
		public int getLength() {
			return this.list_.size();
		}

		/* (non-Javadoc)
		 * @see org.w3c.dom.NodeList#item(int)
		 */
		public Node item(int index) {
			
			Node out = null;
			// An out-of-range index yields null. A list entry that is not a Node fails with
			// ClassCastException.
			if((index >=0) && (index < this.list_.size()))
			{
				out = (Node)this.list_.get(index);
			}
			
			return out;
		}
    }
}
