package com.wm.lang.xml;

import com.wm.lang.xml.token.SourceBuffer;
import com.wm.lang.xml.token.Token;
import com.wm.lang.xml.token.TokenException;
import com.wm.lang.xml.token.TokenSource;
import com.wm.util.Name;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * A document and the root of its tree. A document read from a stream is parsed as its nodes are
 * asked for; completeLoad reads the rest at once.
 */
public class Document
    extends ElementNodeBase
    implements org.w3c.dom.Document
{
    /** When set, markup is generated in canonical form (for comparing parses). */
    public static boolean canonicalize = false;

    /**
     * Shared by every document; setHostServices changes it for all of them.
     */
    private static HostServices hostServices = new HostServices();

    static final DOMImplementation IMPLEMENTATION = new Implementation();

    SourceBuffer sourceBuffer = new SourceBuffer();
    private String baseURL;
    private String encoding;
    private DTD dtd;
    private Builder builder;
    private boolean strictErrorChecking = true;

    /** An empty document, to be built through the DOM calls. */
    public Document()
    {
	super(null, null, null);
	// The root is its own document.
	document = this;
    }

    /**
     * A document read from in.
     *
     * @param baseURL where the document comes from, for relative references
     * @param encoding the character encoding, or null to detect it
     * @param namespaces whether names are split and namespaces resolved
     * @param lazy whether the tree is read as it is used (else at once)
     */
    public Document(InputStream in, String baseURL, String encoding, boolean namespaces, boolean lazy)
	throws WMDocumentException, IOException
    {
	this();
	init(in, null, baseURL, encoding, namespaces, lazy);
    }

    /** A document read from characters. */
    public Document(Reader in, String baseURL, boolean namespaces, boolean lazy)
	throws WMDocumentException
    {
	this();
	try {
	    init(null, in, baseURL, null, namespaces, lazy);
	} catch (IOException x) {
	    // Only the message of the IOException is kept.
	    throw new WMDocumentException(x.getMessage());
	}
    }

    private void init(InputStream in, Reader chars, String baseURL, String encoding,
		      boolean namespaces, boolean lazy)
	throws WMDocumentException, IOException
    {
	this.baseURL = baseURL;
	this.encoding = encoding;
	// The document is marked incomplete until the builder has read the last token.
	complete = false;
	builder = new Builder(this);
	try {
	    builder.setTokenSource(new TokenSource(in, chars, baseURL, encoding, namespaces, sourceBuffer));
	} catch (TokenException x) {
	    throw new WMDocumentException(x.getMessage());
	}
	// When lazy, nothing is read yet, and the tree fills as loadNext is called.
	if (!lazy)
	    completeLoad();
    }

    public static HostServices getHostServices()
    {
	return hostServices;
    }

    public static void setHostServices(HostServices services)
    {
	hostServices = services;
    }

    /** Writes tab, line feed and carriage return as character references. */
    public static String canonicalizeText(String s)
    {
	// Null gives null. Example: "a\tb" gives "a&#9;b".
	if (s == null)
	    return null;
	StringBuffer sb = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    switch (c) {
	    case '\t': sb.append("&#9;"); break;
	    case '\n': sb.append("&#10;"); break;
	    case '\r': sb.append("&#13;"); break;
	    default: sb.append(c);
	    }
	}
	return sb.toString();
    }

    /** Reads one more token into the tree; false once the whole document is read. */
    boolean loadNext()
	throws WMDocumentException
    {
	if (builder == null)
	    return false;
	if (builder.processNextToken())
	    return true;
	// The builder is dropped at the end of input, so later calls return false without touching the
	// token source.
	builder = null;
	return false;
    }

    /** Reads the rest of the document. */
    public void completeLoad()
	throws WMDocumentException
    {
	while (loadNext())
	    ;
    }

    public String getBaseURL()
    {
	return baseURL;
    }

    /** @return the document type declaration, or null when the document has none. */
    public DTD getDTD()
	throws WMDocumentException
    {
	// The DTD comes before the root element, so reading up to the root ensures it has been seen
	// even when loading is lazy.
	getFirstElement();
	return dtd;
    }

    /** @return the root element, or null when the document has none. */
    public Node getFirstElement()
	throws WMDocumentException
    {
	for (Node n = getFirstChildWm(); n != null; n = n.getNextSiblingWm())
	    if (n instanceof ElementNode)
		return n;
	return null;
    }

    public void appendGeneratedMarkup(StringBuffer sb)
	throws WMDocumentException
    {
	appendChildMarkup(sb);
    }

    /**
     * Builds the tree from the tokens of the source.
     */
    static class Builder
	extends DocumentTreeBuilder
    {
	private ElementNodeBase current;

	Builder(Document doc)
	{
	    super(doc);
	    current = doc;
	}

	public void processNextToken(Token token)
	    throws TokenException
	{
	    switch (token.type) {
	    case Token.START_TAG:
		ElementNode e = new ElementNode(root, current, token.localName);
		// The element stays incomplete until its end tag.
		e.isComplete(false);
		// Declarations are added before any prefix is resolved, so an element can use a prefix it
		// declares itself.
		for (int i = 0; i < token.nsPrefixes.length; i++)
		    e.addNamespaceDecl(new NamespaceDecl(token.nsPrefixes[i], token.nsUris[i]));
		e.setNamespaceDecl(resolve(e, token.prefix, true));
		for (int i = 0; i < token.attrNames.length; i++) {
		    Attribute a = new Attribute(root, e, token.attrNames[i], token.attrValues[i]);
		    a.setValue(token.attrValues[i]);
		    a.setNamespaceDecl(resolve(e, token.attrPrefixes[i], false));
		    e.addAttribute(a);
		}
		// The element is attached before it becomes current, so its children nest under it.
		current.addChild(e);
		current = e;
		break;
	    case Token.END_TAG:
		current.isComplete(true);
		current = current.parent;
		break;
	    case Token.TEXT:
		// Text directly under the document, such as whitespace around the root, is dropped. CDATA
		// and comments there are kept.
		if (current != root)
		    current.addChild(new TextNode(root, token));
		break;
	    case Token.CDATA:
		current.addChild(new CDataNode(root, token));
		break;
	    case Token.COMMENT:
		current.addChild(new CommentNode(root, token));
		break;
	    case Token.DTD:
		root.dtd = new DTD(token.data, token.entities);
		break;
	    default:
		// processing instructions are not kept in the tree
	    }
	}

	/** Unprefixed attributes are in no namespace; unprefixed elements in the default one. */
	private static NamespaceDecl resolve(ElementNode e, Name prefix, boolean element)
	    throws TokenException
	{
	    // An unprefixed attribute is in no namespace.
	    if (prefix == null && !element)
		return null;
	    NamespaceDecl d = e.lookUpInScopeNSDeclByPrefix(prefix);
	    // An undeclared prefix fails the parse.
	    if (d == null && prefix != null)
		throw new TokenException("undeclared namespace prefix " + prefix);
	    // An unprefixed element with no default namespace in scope, or with one undeclared by an
	    // empty URI, is in no namespace.
	    return (d == null || d.getUri() == null) && prefix == null ? null : d;
	}

	void completeDocumentTree()
	{
	    root.isComplete(true);
	    terminate();
	}
    }

/**********************************************************
 * org.w3c.dom.Node and Document
 **********************************************************/

    public short getNodeType()
    {
	return DOCUMENT_NODE;
    }

    public String getNodeName()
    {
	return "#document";
    }

    public String getLocalName()
    {
	return null;
    }

    public String getTextContent()
    {
	return null;
    }

    public void setTextContent(String textContent)
    {
    }

    public org.w3c.dom.Document getOwnerDocument()
    {
	// A document has no owner document.
	return null;
    }

    public org.w3c.dom.Node cloneNode(boolean deep)
    {
	// Encoding and the builder are not copied. A shallow clone has no children.
	Document clone = new Document();
	clone.baseURL = baseURL;
	clone.dtd = dtd;
	if (deep)
	    for (org.w3c.dom.Node n = getFirstChild(); n != null; n = n.getNextSibling())
		clone.appendChild(clone.importNode(n, true));
	return clone;
    }

    public DocumentType getDoctype()
    {
	// Always null; the declaration is available only through getDTD.
	return null;
    }

    public DOMImplementation getImplementation()
    {
	return IMPLEMENTATION;
    }

    public Element getDocumentElement()
    {
	try {
	    return (Element)getFirstElement();
	} catch (WMDocumentException x) {
	    // Parse failures surface as DOMException, since the DOM signature allows no checked
	    // exception.
	    throw domError(x);
	}
    }

    public Element createElement(String tagName)
    {
	ElementNode e = new ElementNode(this, null, Name.create(tagName));
	e.setDOM1(true);
	return e;
    }

    public Element createElementNS(String namespaceURI, String qualifiedName)
    {
	int colon = qualifiedName.indexOf(':');
	// A name without a colon gives -1, so the substring is the whole name: "x:item" gives local
	// name "item" and prefix "x".
	ElementNode e = new ElementNode(this, null, Name.create(qualifiedName.substring(colon + 1)));
	// The element declares its own namespace, so it carries the binding wherever it is placed.
	if (namespaceURI != null && namespaceURI.length() > 0) {
	    NamespaceDecl d = new NamespaceDecl(Name.create(colon < 0 ? null : qualifiedName.substring(0, colon)),
						Name.create(namespaceURI));
	    e.addNamespaceDecl(d);
	    e.setNamespaceDecl(d);
	} else if (colon >= 0) {
	    // A prefix without a namespace is a namespace error.
	    throw new DOMException(DOMException.NAMESPACE_ERR, qualifiedName);
	}
	return e;
    }

    public DocumentFragment createDocumentFragment()
    {
	throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "DocumentFragment");
    }

    public Text createTextNode(String data)
    {
	return new TextNode(this, data);
    }

    public Comment createComment(String data)
    {
	return new CommentNode(this, data);
    }

    public CDATASection createCDATASection(String data)
    {
	return new CDataNode(this, data);
    }

    public ProcessingInstruction createProcessingInstruction(String target, String data)
    {
	throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "ProcessingInstruction");
    }

    public Attr createAttribute(String name)
    {
	Attribute a = new Attribute(this, null, Name.create(name), "");
	a.setDOM1(true);
	return a;
    }

    public Attr createAttributeNS(String namespaceURI, String qualifiedName)
    {
	int colon = qualifiedName.indexOf(':');
	Attribute a = new Attribute(this, null, Name.create(qualifiedName.substring(colon + 1)), "");
	if (namespaceURI != null && namespaceURI.length() > 0)
	    a.setNamespaceDecl(new NamespaceDecl(Name.create(colon < 0 ? null : qualifiedName.substring(0, colon)),
						 Name.create(namespaceURI)));
	return a;
    }

    public EntityReference createEntityReference(String name)
    {
	throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "EntityReference");
    }

    public NodeList getElementsByTagName(String tagname)
    {
	NodeSet list = new NodeSet();
	ElementNode.collect(this, tagname, null, false, list);
	return list;
    }

    public NodeList getElementsByTagNameNS(String namespaceURI, String localName)
    {
	NodeSet list = new NodeSet();
	ElementNode.collect(this, localName, namespaceURI, true, list);
	return list;
    }

    /** Copies node into this document. */
    public org.w3c.dom.Node importNode(org.w3c.dom.Node node, boolean deep)
    {
	switch (node.getNodeType()) {
	case ELEMENT_NODE:
	    // A null local name marks a node made by a level-1 call, so the level-1 factory is used
	    // again.
	    Element e = node.getLocalName() == null ? createElement(node.getNodeName())
		: createElementNS(node.getNamespaceURI(), node.getNodeName());
	    org.w3c.dom.NamedNodeMap attrs = node.getAttributes();
	    // Attributes are copied whether or not the import is deep; children only when it is deep.
	    for (int i = 0; i < attrs.getLength(); i++)
		e.setAttributeNodeNS((Attr)importNode(attrs.item(i), true));
	    if (deep)
		for (org.w3c.dom.Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
		    e.appendChild(importNode(n, true));
	    return e;
	case ATTRIBUTE_NODE:
	    Attr a = node.getLocalName() == null ? createAttribute(node.getNodeName())
		: createAttributeNS(node.getNamespaceURI(), node.getNodeName());
	    a.setValue(node.getNodeValue());
	    return a;
	case TEXT_NODE:
	    return createTextNode(node.getNodeValue());
	case CDATA_SECTION_NODE:
	    return createCDATASection(node.getNodeValue());
	case COMMENT_NODE:
	    return createComment(node.getNodeValue());
	default:
	    // Other node types, including processing instructions, entity references and documents,
	    // cannot be imported.
	    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, node.getNodeName());
	}
    }

    public Element getElementById(String elementId)
    {
	// Elements are visited in document order and the first match wins. Only attributes flagged as
	// IDs count.
	NodeList all = getElementsByTagName("*");
	for (int i = 0; i < all.getLength(); i++)
	    for (Attribute a = ((ElementNode)all.item(i)).firstAttribute; a != null; a = a.getNext())
		if (a.isId() && a.getValue().equals(elementId))
		    return (Element)all.item(i);
	return null;
    }

    public String getInputEncoding()
    {
	return encoding;
    }

    public String getXmlEncoding()
    {
	return encoding;
    }

    public boolean getXmlStandalone()
    {
	return false;
    }

    public void setXmlStandalone(boolean xmlStandalone)
    {
    }

    public String getXmlVersion()
    {
	return "1.0";
    }

    public void setXmlVersion(String xmlVersion)
    {
	// Only XML 1.0 is accepted.
	if (!"1.0".equals(xmlVersion))
	    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, xmlVersion);
    }

    public boolean getStrictErrorChecking()
    {
	return strictErrorChecking;
    }

    public void setStrictErrorChecking(boolean strictErrorChecking)
    {
	this.strictErrorChecking = strictErrorChecking;
    }

    public String getDocumentURI()
    {
	return baseURL;
    }

    public void setDocumentURI(String documentURI)
    {
	baseURL = documentURI;
    }

    public org.w3c.dom.Node adoptNode(org.w3c.dom.Node source)
    {
	// Only nodes of this implementation can be adopted, and never a document.
	if (!(source instanceof Node) || source instanceof Document)
	    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, String.valueOf(source));
	Node n = (Node)source;
	// The node is detached from its old parent before its document is changed.
	if (n.parent != null)
	    n.parent.removeChild(n);
	adopt(n);
	return n;
    }

    /**
     * Repoints the node, its attributes and all descendants to this document.
     */
    private void adopt(Node n)
    {
	n.document = this;
	if (n instanceof ElementNode)
	    for (Attribute a = ((ElementNode)n).firstAttribute; a != null; a = a.getNext())
		a.document = this;
	for (Node c = n instanceof ElementNodeBase ? ((ElementNodeBase)n).firstChild : null; c != null; c = c.nextSibling)
	    adopt(c);
    }

    public DOMConfiguration getDomConfig()
    {
	throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "DOMConfiguration");
    }

    public void normalizeDocument()
    {
	normalize();
    }

    public org.w3c.dom.Node renameNode(org.w3c.dom.Node n, String namespaceURI, String qualifiedName)
    {
	// Only element-like nodes already in this document can be renamed.
	if (!(n instanceof ElementNodeBase) || ((Node)n).document != this)
	    throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, String.valueOf(n));
	ElementNodeBase e = (ElementNodeBase)n;
	int colon = qualifiedName.indexOf(':');
	e.localname = Name.create(qualifiedName.substring(colon + 1));
	String prefix = colon < 0 ? null : qualifiedName.substring(0, colon);
	// Elements bind the prefix through declare. Other nodes get a standalone declaration, or none
	// when there is no namespace.
	e.namespaceDecl = e instanceof ElementNode ? ((ElementNode)e).declare(prefix, namespaceURI)
	    : (namespaceURI == null ? null : new NamespaceDecl(Name.create(prefix), Name.create(namespaceURI)));
	return e;
    }

    /**
     * What this DOM offers: XML core levels 1 to 3.
     */
    static class Implementation
	implements DOMImplementation
    {
	public boolean hasFeature(String feature, String version)
	{
	    // A leading '+' is ignored, so hasFeature("+core", "3.0") is true.
	    if (feature.startsWith("+"))
		feature = feature.substring(1);
	    return ("XML".equalsIgnoreCase(feature) || "Core".equalsIgnoreCase(feature))
		&& (version == null || version.length() == 0 || "1.0".equals(version)
		    || "2.0".equals(version) || "3.0".equals(version));
	}

	public DocumentType createDocumentType(String qualifiedName, String publicId, String systemId)
	{
	    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "DocumentType");
	}

	public org.w3c.dom.Document createDocument(String namespaceURI, String qualifiedName, DocumentType doctype)
	{
	    // A doctype cannot come from this implementation, because createDocumentType always
	    // throws.
	    if (doctype != null)
		throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, "DocumentType");
	    Document doc = new Document();
	    // A null name gives a document with no root element.
	    if (qualifiedName != null)
		doc.appendChild(doc.createElementNS(namespaceURI, qualifiedName));
	    return doc;
	}

	public Object getFeature(String feature, String version)
	{
	    // Every supported feature is served by this object itself.
	    return hasFeature(feature, version) ? this : null;
	}
    }
}
