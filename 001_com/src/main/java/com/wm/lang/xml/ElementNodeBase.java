package com.wm.lang.xml;

import com.wm.util.Name;

import org.w3c.dom.DOMException;

/**
 * The nodes that have a name and may hold children and namespace declarations: elements,
 * attributes and the document itself.
 */
public abstract class ElementNodeBase
    extends Node
{
    /** The declaration of the xml prefix, in scope everywhere. */
    static final NamespaceDecl XML_DECL =
	new NamespaceDecl(Name.create("xml"), Name.create("http://www.w3.org/XML/1998/namespace"));

    /**
     * The children are doubly linked. While the node is incomplete, more children may still be
     * appended at the end, so lastChild is not final.
     */
    Node firstChild;
    Node lastChild;
    Name localname;
    /** The declaration the node's own prefix (or the default namespace) resolves to. */
    NamespaceDecl namespaceDecl;
    /** The declarations made on this node. */
    NamespaceDecl firstNSDecl;
    private boolean dom1;

    public ElementNodeBase(Document doc, ElementNodeBase parent, Name lname)
    {
	super(doc);
	this.parent = parent;
	localname = lname;
    }

    /** @return true for a node made through the namespace-less DOM level 1 calls. */
    public boolean getDOM1()
    {
	return dom1;
    }

    public void setDOM1(boolean dom1)
    {
	this.dom1 = dom1;
    }

    public Name getLocalNameWm()
    {
	return localname;
    }

    public NamespaceDecl getNamespaceDecl()
    {
	return namespaceDecl;
    }

    public void setNamespaceDecl(NamespaceDecl nsdecl)
    {
	namespaceDecl = nsdecl;
    }

    /** @return the namespace name of the node, or null when it has none. */
    public Name getNamespaceUri()
    {
	return namespaceDecl == null ? null : namespaceDecl.getUri();
    }

    public Node getFirstChildWm()
	throws WMDocumentException
    {
	// Reads tokens until a first child appears, the node is complete, or loadNext reports nothing
	// more. Parse errors propagate.
	while (firstChild == null && !complete && document != null && document.loadNext())
	    ;
	return firstChild;
    }

    /** Reads the rest of this node from the source. */
    void load()
    {
	// Reads the rest of the node. DOM callers get parse errors as DOMException, because they
	// cannot throw checked exceptions.
	try {
	    while (!complete && document != null && document.loadNext())
		;
	} catch (WMDocumentException x) {
	    throw domError(x);
	}
    }

    /** Appends child as the last child of this node. */
    public void addChild(Node child)
    {
	// The child is not detached from an old parent. Callers must do that first, as insertBefore
	// does, or the old parent's links still point at it.
	child.parent = this;
	child.nextSibling = null;
	child.previousSibling = lastChild;
	if (lastChild == null)
	    firstChild = child;
	else
	    lastChild.nextSibling = child;
	lastChild = child;
    }

    /** Adds a declaration made on this node. */
    public void addNamespaceDecl(NamespaceDecl decl)
    {
	// Duplicate prefixes are not checked. Lookups scan from the front, so the first declaration of
	// a prefix wins.
	decl.next = null;
	if (firstNSDecl == null) {
	    firstNSDecl = decl;
	} else {
	    NamespaceDecl d = firstNSDecl;
	    while (d.next != null)
		d = d.next;
	    d.next = decl;
	}
    }

    /** The element whose declarations are in scope first: an attribute's is its owner's. */
    private ElementNodeBase scope()
    {
	// An attribute with no owner has no scope, so only XML_DECL can resolve for it.
	if (this instanceof Attribute)
	    return (ElementNodeBase)((Attribute)this).getOwnerElement();
	return this;
    }

    /** @return the declaration in scope here for prefix (null: the default namespace). */
    public NamespaceDecl lookUpInScopeNSDeclByPrefix(Name prefix)
    {
	// The nearest element wins. A null prefix means the default namespace.
	for (ElementNodeBase e = scope(); e != null; e = e.parent)
	    for (NamespaceDecl d = e.firstNSDecl; d != null; d = d.next)
		if (d.prefix == prefix)
		    return d;
	return (prefix == XML_DECL.prefix) ? XML_DECL : null;
    }

    /** @return a declaration in scope here that binds a prefix to uri. */
    public NamespaceDecl lookUpInScopeNSDeclByURI(Name uri)
    {
	for (ElementNodeBase e = scope(); e != null; e = e.parent)
	    for (NamespaceDecl d = e.firstNSDecl; d != null; d = d.next)
		if (d.uri == uri && lookUpInScopeNSDeclByPrefix(d.prefix) == d)
		    return d;
	return (uri == XML_DECL.uri) ? XML_DECL : null;
    }

    /** @return the text and CDATA children of this node, joined. */
    public String getText()
	throws WMDocumentException
    {
	// Only direct children count, and comments are left out through isTextNode. This may read more
	// of the source.
	StringBuffer sb = new StringBuffer();
	for (Node n = getFirstChildWm(); n != null; n = n.getNextSiblingWm())
	    if (n instanceof TextNodeBase && ((TextNodeBase)n).isTextNode())
		sb.append(n.getText());
	return sb.toString();
    }

    /** Appends the markup of the children. */
    void appendChildMarkup(StringBuffer sb)
	throws WMDocumentException
    {
	for (Node n = getFirstChildWm(); n != null; n = n.getNextSiblingWm())
	    n.appendGeneratedMarkup(sb);
    }

/**********************************************************
 * org.w3c.dom.Node
 **********************************************************/

    public String getNodeName()
    {
	Name prefix = namespaceDecl == null ? null : namespaceDecl.getPrefixWm();
	// With prefix p and local name a this gives "p:a". The default namespace gives the local name
	// alone.
	return prefix == null ? localname.toString() : prefix + ":" + localname;
    }

    public String getLocalName()
    {
	// A node made through the DOM level 1 calls reports no local name.
	return (dom1 || localname == null) ? null : localname.toString();
    }

    public String getNamespaceURI()
    {
	Name uri = getNamespaceUri();
	return uri == null ? null : uri.toString();
    }

    public String getPrefix()
    {
	Name prefix = namespaceDecl == null ? null : namespaceDecl.getPrefixWm();
	return prefix == null ? null : prefix.toString();
    }

    public void setPrefix(String prefix)
    {
	// Only a prefix already declared in scope for this node's own namespace is accepted. Nothing
	// new is declared.
	NamespaceDecl decl = lookUpInScopeNSDeclByPrefix(Name.create(prefix));
	if (decl == null || decl.getUri() != getNamespaceUri())
	    throw new DOMException(DOMException.NAMESPACE_ERR, prefix);
	namespaceDecl = decl;
    }

    public org.w3c.dom.Node getLastChild()
    {
	// The node is loaded whole first, because lastChild is not final until then.
	load();
	return lastChild;
    }

    public String getTextContent()
    {
	StringBuffer sb = new StringBuffer();
	// Recursive. Comments and processing instructions are skipped.
	for (org.w3c.dom.Node n = getFirstChild(); n != null; n = n.getNextSibling())
	    if (n.getNodeType() != COMMENT_NODE && n.getNodeType() != PROCESSING_INSTRUCTION_NODE)
		sb.append(n.getTextContent());
	return sb.toString();
    }

    public void setTextContent(String textContent)
    {
	// Loading first keeps children that are still unread from being appended after the new text.
	// Each old child is detached. Null or empty text leaves no children.
	load();
	for (Node n = firstChild; n != null; ) {
	    Node next = n.nextSibling;
	    n.parent = null;
	    n.nextSibling = n.previousSibling = null;
	    n = next;
	}
	firstChild = lastChild = null;
	if (textContent != null && textContent.length() > 0)
	    addChild(new TextNode(document, textContent));
    }

    public org.w3c.dom.Node insertBefore(org.w3c.dom.Node newChild, org.w3c.dom.Node refChild)
    {
	// The checks run in order: type, then document, then cycle. A node with no document is
	// accepted.
	if (!(newChild instanceof Node) || newChild instanceof Document || newChild instanceof Attribute)
	    throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, String.valueOf(newChild));
	Node child = (Node)newChild;
	if (child.document != document && child.document != null)
	    throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, child.getNodeName());
	// The loop starts at this node, so inserting a node into itself is rejected as well.
	for (ElementNodeBase e = this; e != null; e = e.parent)
	    if (e == child)
		throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, child.getNodeName());
	// The node is loaded before refChild is checked, so the child list is final.
	load();
	if (refChild != null && ((Node)refChild).parent != this)
	    throw new DOMException(DOMException.NOT_FOUND_ERR, refChild.getNodeName());
	// Detaching comes before linking, so a node that is already a child here is moved.
	if (child.parent != null)
	    child.parent.removeChild(child);
	if (refChild == null) {
	    addChild(child);
	} else {
	    Node ref = (Node)refChild;
	    child.parent = this;
	    child.nextSibling = ref;
	    // lastChild stays as it is, because the new child goes before ref.
	    child.previousSibling = ref.previousSibling;
	    if (ref.previousSibling == null)
		firstChild = child;
	    else
		ref.previousSibling.nextSibling = child;
	    ref.previousSibling = child;
	}
	return child;
    }

    public org.w3c.dom.Node removeChild(org.w3c.dom.Node oldChild)
    {
	// The node is loaded first, so lastChild reflects the whole list.
	load();
	if (!(oldChild instanceof Node) || ((Node)oldChild).parent != this)
	    throw new DOMException(DOMException.NOT_FOUND_ERR, String.valueOf(oldChild));
	Node child = (Node)oldChild;
	if (child.previousSibling == null)
	    firstChild = child.nextSibling;
	else
	    child.previousSibling.nextSibling = child.nextSibling;
	if (child.nextSibling == null)
	    lastChild = child.previousSibling;
	else
	    child.nextSibling.previousSibling = child.previousSibling;
	child.parent = null;
	child.nextSibling = child.previousSibling = null;
	return child;
    }

    public org.w3c.dom.Node replaceChild(org.w3c.dom.Node newChild, org.w3c.dom.Node oldChild)
    {
	// newChild is detached from its old place by the insert. Then oldChild, which now follows it,
	// is removed.
	insertBefore(newChild, oldChild);
	return removeChild(oldChild);
    }

    /** Joins adjacent text nodes, here and below. */
    public void normalize()
    {
	load();
	Node n = firstChild;
	while (n != null) {
	    Node next = n.nextSibling;
	    if (n instanceof TextNode && next instanceof TextNode) {
		((TextNode)n).appendData(((TextNode)next).getText());
		removeChild(next);
		// The loop stays on n after a merge, so a run of three text nodes becomes one. Only
		// TextNode merges, not CDATA.
		continue;
	    }
	    n.normalize();
	    n = next;
	}
    }

    public String lookupPrefix(String namespaceURI)
    {
	NamespaceDecl d = lookUpInScopeNSDeclByURI(Name.create(namespaceURI));
	// A default-namespace declaration has no prefix, so it gives null.
	return (d == null || d.getPrefixWm() == null) ? null : d.getPrefixWm().toString();
    }

    public boolean isDefaultNamespace(String namespaceURI)
    {
	NamespaceDecl d = lookUpInScopeNSDeclByPrefix(null);
	Name uri = d == null ? null : d.getUri();
	// When no default namespace is declared, only a null argument is the default.
	return uri == null ? namespaceURI == null : uri.toString().equals(namespaceURI);
    }

    public String lookupNamespaceURI(String prefix)
    {
	NamespaceDecl d = lookUpInScopeNSDeclByPrefix(Name.create(prefix));
	return (d == null || d.getUri() == null) ? null : d.getUri().toString();
    }
}
