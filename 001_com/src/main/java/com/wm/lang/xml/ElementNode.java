package com.wm.lang.xml;

import com.wm.util.Name;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * An element of the tree, with its attributes and the namespace declarations made on it.
 */
public class ElementNode
    extends ElementNodeBase
    implements Element
{
    /**
     * Head of the attribute chain, linked through Attribute.next; null when the element has no
     * attributes.
     */
    Attribute firstAttribute;

    public ElementNode(Document doc, ElementNodeBase parent, Name lname)
    {
	super(doc, parent, lname);
    }

    public Node getParent()
    {
	return parent;
    }

    public Attribute getFirstAttribute()
    {
	return firstAttribute;
    }

    /** @return the attribute named lname in namespace uri (null: unqualified), or null. */
    public Attribute getAttributeWm(Name uri, Name lname)
    {
	// The first match in chain order wins.
	for (Attribute a = firstAttribute; a != null; a = a.getNext())
	    if (a.equals(lname, uri))
		return a;
	return null;
    }

    /** @return the value of the attribute named lname in namespace uri, or null. */
    public String getAttributeValue(Name uri, Name lname)
    {
	Attribute a = getAttributeWm(uri, lname);
	return a == null ? null : a.getValue();
    }

    /** Adds attr as the last attribute of this element. */
    public void addAttribute(Attribute attr)
    {
	// Clearing next first keeps attr from bringing along whatever chain it was linked into before.
	attr.next = null;
	if (firstAttribute == null) {
	    firstAttribute = attr;
	    attr.setOwnerElement(this);
	} else {
	    // If no last attribute is found, the new one is attached to the first.
	    Attribute last = Attribute.getLastAttribute(firstAttribute);
	    (last == null ? firstAttribute : last).attachAttribute(attr);
	}
    }

    /** Takes attr out of the attribute chain. */
    void removeAttribute(Attribute attr)
    {
	// The attribute is unlinked by reference. If attr is not in this chain, the chain is left as
	// it is, but attr is still detached below.
	if (firstAttribute == attr) {
	    firstAttribute = attr.next;
	} else {
	    for (Attribute a = firstAttribute; a != null; a = a.next)
		if (a.next == attr)
		    a.next = attr.next;
	}
	// With next and owner cleared, setAttr no longer sees attr as in use, so it can be added to
	// another element.
	attr.next = null;
	attr.setOwnerElement(null);
    }

    /** @return the declaration made on this element after decl, the first when decl is null. */
    public NamespaceDecl getNextNamespaceDecl(NamespaceDecl decl)
    {
	return decl == null ? firstNSDecl : decl.next;
    }

    public void appendGeneratedMarkup(StringBuffer sb)
	throws WMDocumentException
    {
	String name = getNodeName();
	sb.append('<').append(name);
	// Namespace declarations are written before the attributes.
	for (NamespaceDecl d = firstNSDecl; d != null; d = d.next) {
	    sb.append(' ');
	    d.appendNSDecls(sb);
	}
	for (Attribute a = firstAttribute; a != null; a = a.getNext()) {
	    sb.append(' ');
	    a.appendGeneratedMarkup(sb);
	}
	// Reading the first child may parse more of the source. Under Document.canonicalize an empty
	// element still gets a start tag and an end tag.
	if (getFirstChildWm() == null && !Document.canonicalize) {
	    sb.append("/>");
	    return;
	}
	sb.append('>');
	appendChildMarkup(sb);
	sb.append("</").append(name).append('>');
    }

    public String toString()
    {
	return "<" + getNodeName() + ">";
    }

/**********************************************************
 * org.w3c.dom.Node and Element
 **********************************************************/

    public short getNodeType()
    {
	return ELEMENT_NODE;
    }

    public org.w3c.dom.Node cloneNode(boolean deep)
    {
	// The clone has no parent. It points at the same declaration its prefix resolves to.
	ElementNode clone = new ElementNode(document, null, localname);
	clone.namespaceDecl = namespaceDecl;
	clone.setDOM1(getDOM1());
	// The declarations are copied rather than shared, because addNamespaceDecl resets next and
	// would cut this element's own chain.
	for (NamespaceDecl d = firstNSDecl; d != null; d = d.next)
	    clone.addNamespaceDecl(new NamespaceDecl(d.prefix, d.uri));
	// The attributes are cloned for the same reason: addAttribute resets next on whatever it is
	// given.
	for (Attribute a = firstAttribute; a != null; a = a.getNext())
	    clone.addAttribute((Attribute)a.cloneNode(true));
	// A deep clone reads the rest of the children from the source first.
	if (deep)
	    for (org.w3c.dom.Node n = getFirstChild(); n != null; n = n.getNextSibling())
		clone.addChild((Node)n.cloneNode(true));
	return clone;
    }

    public NamedNodeMap getAttributes()
    {
	// This is a new view on each call, and it reads the chain at the time of each call.
	return new AttributeMap();
    }

    public boolean hasAttributes()
    {
	return firstAttribute != null;
    }

    public String getTagName()
    {
	return getNodeName();
    }

    /**
     * Matches the qualified name, for example "p:a", not the local name.
     */
    private Attribute byNodeName(String name)
    {
	for (Attribute a = firstAttribute; a != null; a = a.getNext())
	    if (a.getNodeName().equals(name))
		return a;
	return null;
    }

    private Attribute byNS(String uri, String localName)
    {
	// An empty namespace URI counts as no namespace, so byNS("", "a") finds the same attribute as
	// byNS(null, "a").
	Name u = (uri == null || uri.length() == 0) ? null : Name.create(uri);
	return getAttributeWm(u, Name.create(localName));
    }

    public String getAttribute(String name)
    {
	Attribute a = byNodeName(name);
	// A missing attribute gives "", not null.
	return a == null ? "" : a.getValue();
    }

    public void setAttribute(String name, String value)
    {
	// A new attribute is marked DOM1, so getLocalName reports null for it. The whole qualified
	// name is kept as its name.
	Attribute a = byNodeName(name);
	if (a == null) {
	    a = new Attribute(document, this, Name.create(name), value);
	    a.setDOM1(true);
	    addAttribute(a);
	}
	a.setValue(value);
    }

    public void removeAttribute(String name)
    {
	Attribute a = byNodeName(name);
	if (a != null)
	    removeAttribute(a);
    }

    public Attr getAttributeNode(String name)
    {
	return byNodeName(name);
    }

    public Attr setAttributeNode(Attr newAttr)
    {
	return setAttr(newAttr, byNodeName(newAttr.getNodeName()));
    }

    /**
     * The checks run in order: document, then owner, then identity. Re-adding the same node
     * returns it without relinking. A replacement goes to the end of the chain, not into the old
     * one's place.
     */
    private Attr setAttr(Attr newAttr, Attribute old)
    {
	// Only this package's Attribute can go into the chain, since the chain is built from its
	// fields.
	if (!(newAttr instanceof Attribute) || ((Attribute)newAttr).document != document)
	    throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, newAttr.getNodeName());
	if (newAttr.getOwnerElement() != null && newAttr.getOwnerElement() != this)
	    throw new DOMException(DOMException.INUSE_ATTRIBUTE_ERR, newAttr.getNodeName());
	if (old == newAttr)
	    return old;
	if (old != null)
	    removeAttribute(old);
	addAttribute((Attribute)newAttr);
	return old;
    }

    public Attr removeAttributeNode(Attr oldAttr)
    {
	// The ownership check keeps an attribute of another element from being unlinked from this
	// chain.
	if (oldAttr.getOwnerElement() != this)
	    throw new DOMException(DOMException.NOT_FOUND_ERR, oldAttr.getNodeName());
	removeAttribute((Attribute)oldAttr);
	return oldAttr;
    }

    /**
     * The result is a snapshot of the matching descendants, excluding this element; "*" matches
     * any name.
     */
    public NodeList getElementsByTagName(String name)
    {
	NodeSet list = new NodeSet();
	collect(this, name, null, false, list);
	return list;
    }

    /** Gathers the elements below node that match, in document order. */
    static void collect(org.w3c.dom.Node node, String name, String uri, boolean ns, NodeSet list)
    {
	for (org.w3c.dom.Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
	    if (n.getNodeType() != ELEMENT_NODE)
		continue;
	    boolean match;
	    if (!ns)
		match = "*".equals(name) || name.equals(n.getNodeName());
	    else
		match = ("*".equals(name) || name.equals(n.getLocalName()))
		    && ("*".equals(uri) || (uri == null ? n.getNamespaceURI() == null : uri.equals(n.getNamespaceURI())));
	    if (match)
		list.add(n);
	    collect(n, name, uri, ns, list);
	}
    }

    public String getAttributeNS(String namespaceURI, String localName)
    {
	Attribute a = byNS(namespaceURI, localName);
	return a == null ? "" : a.getValue();
    }

    public void setAttributeNS(String namespaceURI, String qualifiedName, String value)
    {
	// With no colon, colon is -1, so local is the whole name and the prefix is null. For "p:a",
	// colon is 1, local is "a" and the prefix is "p".
	int colon = qualifiedName.indexOf(':');
	String local = qualifiedName.substring(colon + 1);
	Attribute a = byNS(namespaceURI, local);
	// An existing attribute is found by namespace and local name only, so it keeps its prefix and
	// only its value changes.
	if (a == null) {
	    a = new Attribute(document, this, Name.create(local), value);
	    a.setNamespaceDecl(declare(colon < 0 ? null : qualifiedName.substring(0, colon), namespaceURI));
	    addAttribute(a);
	}
	a.setValue(value);
    }

    /** @return a declaration in scope binding prefix to uri, made on this element if need be. */
    NamespaceDecl declare(String prefix, String uri)
    {
	if (uri == null || uri.length() == 0) {
	    // A prefix without a namespace is rejected. No prefix and no namespace means unqualified,
	    // which gives null.
	    if (prefix != null)
		throw new DOMException(DOMException.NAMESPACE_ERR, prefix);
	    return null;
	}
	Name p = Name.create(prefix), u = Name.create(uri);
	NamespaceDecl d = lookUpInScopeNSDeclByPrefix(p);
	if (d != null && d.getUri() == u)
	    return d;
	// A new declaration on this element overrides any outer binding of the prefix for this element
	// and everything below it.
	d = new NamespaceDecl(p, u);
	addNamespaceDecl(d);
	return d;
    }

    public void removeAttributeNS(String namespaceURI, String localName)
    {
	Attribute a = byNS(namespaceURI, localName);
	if (a != null)
	    removeAttribute(a);
    }

    public Attr getAttributeNodeNS(String namespaceURI, String localName)
    {
	return byNS(namespaceURI, localName);
    }

    public Attr setAttributeNodeNS(Attr newAttr)
    {
	return setAttr(newAttr, byNS(newAttr.getNamespaceURI(), newAttr.getLocalName()));
    }

    public NodeList getElementsByTagNameNS(String namespaceURI, String localName)
    {
	NodeSet list = new NodeSet();
	collect(this, localName, namespaceURI, true, list);
	return list;
    }

    public boolean hasAttribute(String name)
    {
	return byNodeName(name) != null;
    }

    public boolean hasAttributeNS(String namespaceURI, String localName)
    {
	return byNS(namespaceURI, localName) != null;
    }

    public TypeInfo getSchemaTypeInfo()
    {
	return null;
    }

    public void setIdAttribute(String name, boolean isId)
    {
	idAttr(byNodeName(name), name).setId(isId);
    }

    public void setIdAttributeNS(String namespaceURI, String localName, boolean isId)
    {
	idAttr(byNS(namespaceURI, localName), localName).setId(isId);
    }

    public void setIdAttributeNode(Attr idAttr, boolean isId)
    {
	// An attribute owned by another element is treated as not found.
	idAttr(idAttr.getOwnerElement() == this ? (Attribute)idAttr : null, idAttr.getNodeName()).setId(isId);
    }

    /**
     * Throws NOT_FOUND_ERR for a null attribute, and otherwise returns it so callers can chain the
     * call.
     */
    private static Attribute idAttr(Attribute a, String name)
    {
	if (a == null)
	    throw new DOMException(DOMException.NOT_FOUND_ERR, name);
	return a;
    }

    /**
     * The attributes of this element as a NamedNodeMap.
     */
    class AttributeMap
	implements NamedNodeMap
    {
	public org.w3c.dom.Node getNamedItem(String name)
	{
	    return byNodeName(name);
	}

	public org.w3c.dom.Node setNamedItem(org.w3c.dom.Node arg)
	{
	    return setAttributeNode((Attr)arg);
	}

	public org.w3c.dom.Node removeNamedItem(String name)
	{
	    // A missing name throws NOT_FOUND_ERR instead of returning null.
	    return removeAttributeNode(idAttr(byNodeName(name), name));
	}

	public org.w3c.dom.Node item(int index)
	{
	    Attribute a = firstAttribute;
	    // The loop stops at the end of the chain, so an index at or past the length gives null.
	    // With three attributes, item(3) is null.
	    for (int i = 0; a != null && i < index; i++)
		a = a.getNext();
	    return index < 0 ? null : a;
	}

	public int getLength()
	{
	    int n = 0;
	    for (Attribute a = firstAttribute; a != null; a = a.getNext())
		n++;
	    return n;
	}

	public org.w3c.dom.Node getNamedItemNS(String namespaceURI, String localName)
	{
	    return byNS(namespaceURI, localName);
	}

	public org.w3c.dom.Node setNamedItemNS(org.w3c.dom.Node arg)
	{
	    return setAttributeNodeNS((Attr)arg);
	}

	public org.w3c.dom.Node removeNamedItemNS(String namespaceURI, String localName)
	{
	    return removeAttributeNode(idAttr(byNS(namespaceURI, localName), localName));
	}
    }
}
