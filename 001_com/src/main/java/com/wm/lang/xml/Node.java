package com.wm.lang.xml;

import com.wm.util.Name;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * The base of every node of the tree. A parsed document is read as its nodes are asked for: the
 * children of an element that is not yet complete are parsed on demand, so the *Wm navigation
 * methods may have to read more of the source and throw WMDocumentException when it is bad.
 */
public abstract class Node
    implements org.w3c.dom.Node
{
    Document document;
    ElementNodeBase parent;
    Node nextSibling;
    Node previousSibling;
    /**
     * Nodes built in memory need no loading. A parsed node is marked incomplete until it is read
     * whole.
     */
    boolean complete = true;
    private HashMap userData;

    Node(Document doc)
    {
	document = doc;
    }

    /** Marks whether the node has been read whole from its source. */
    public void isComplete(boolean complete)
    {
	this.complete = complete;
    }

    public boolean isComplete()
    {
	return complete;
    }

    public Node getFirstChildWm()
	throws WMDocumentException
    {
	return null;
    }

    public Node getNextSiblingWm()
	throws WMDocumentException
    {
	// Reads more only while the parent is still incomplete. Parse errors propagate.
	while (nextSibling == null && parent != null && !parent.complete && document.loadNext())
	    ;
	return nextSibling;
    }

    public Name getLocalNameWm()
    {
	return null;
    }

    /** @return the character content of the node. */
    public abstract String getText()
	throws WMDocumentException;

    /** Appends the markup of this node and what it contains. */
    public abstract void appendGeneratedMarkup(StringBuffer sb)
	throws WMDocumentException;

    /**
     * Parse errors surface as INVALID_STATE_ERR, carrying the message.
     */
    static DOMException domError(WMDocumentException x)
    {
	return new DOMException(DOMException.INVALID_STATE_ERR, x.getMessage());
    }

/**********************************************************
 * org.w3c.dom.Node
 **********************************************************/

    public String getNodeValue()
    {
	return null;
    }

    public void setNodeValue(String nodeValue)
    {
    }

    public org.w3c.dom.Node getParentNode()
    {
	return parent;
    }

    public NodeList getChildNodes()
    {
	// This is a snapshot, and it reads the whole child list first.
	NodeSet list = new NodeSet();
	for (org.w3c.dom.Node n = getFirstChild(); n != null; n = n.getNextSibling())
	    list.add(n);
	return list;
    }

    public org.w3c.dom.Node getFirstChild()
    {
	try {
	    return getFirstChildWm();
	} catch (WMDocumentException x) {
	    throw domError(x);
	}
    }

    public org.w3c.dom.Node getLastChild()
    {
	return null;
    }

    public org.w3c.dom.Node getPreviousSibling()
    {
	return previousSibling;
    }

    public org.w3c.dom.Node getNextSibling()
    {
	try {
	    return getNextSiblingWm();
	} catch (WMDocumentException x) {
	    throw domError(x);
	}
    }

    public NamedNodeMap getAttributes()
    {
	return null;
    }

    public org.w3c.dom.Document getOwnerDocument()
    {
	return document;
    }

    public org.w3c.dom.Node insertBefore(org.w3c.dom.Node newChild, org.w3c.dom.Node refChild)
    {
	throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, getNodeName() + " has no children");
    }

    public org.w3c.dom.Node replaceChild(org.w3c.dom.Node newChild, org.w3c.dom.Node oldChild)
    {
	throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, getNodeName() + " has no children");
    }

    public org.w3c.dom.Node removeChild(org.w3c.dom.Node oldChild)
    {
	throw new DOMException(DOMException.NOT_FOUND_ERR, getNodeName() + " has no children");
    }

    public org.w3c.dom.Node appendChild(org.w3c.dom.Node newChild)
    {
	return insertBefore(newChild, null);
    }

    public boolean hasChildNodes()
    {
	// This may trigger reading from the source.
	return getFirstChild() != null;
    }

    public void normalize()
    {
    }

    public boolean isSupported(String feature, String version)
    {
	return Document.IMPLEMENTATION.hasFeature(feature, version);
    }

    public String getNamespaceURI()
    {
	return null;
    }

    public String getPrefix()
    {
	return null;
    }

    public void setPrefix(String prefix)
    {
    }

    public String getLocalName()
    {
	return null;
    }

    public boolean hasAttributes()
    {
	return false;
    }

    public String getBaseURI()
    {
	return document == null ? null : document.getBaseURL();
    }

    public short compareDocumentPosition(org.w3c.dom.Node other)
    {
	if (other == this)
	    return 0;
	if (!(other instanceof Node) || other.getOwnerDocument() != getOwnerDocument())
	    return DOCUMENT_POSITION_DISCONNECTED | DOCUMENT_POSITION_IMPLEMENTATION_SPECIFIC;
	// Both lists are root-first, and i ends at the first level where they differ.
	ArrayList mine = ancestors(this), theirs = ancestors((Node)other);
	int i = 0;
	while (i < mine.size() && i < theirs.size() && mine.get(i) == theirs.get(i))
	    i++;
	// This node is an ancestor of other, so other is contained by it and follows it.
	if (i == mine.size())
	    return DOCUMENT_POSITION_CONTAINED_BY | DOCUMENT_POSITION_FOLLOWING;
	if (i == theirs.size())
	    return DOCUMENT_POSITION_CONTAINS | DOCUMENT_POSITION_PRECEDING;
	// Walks forward from this node's branch. Finding other's branch there means other follows. For
	// example, with [R,A] against [R,C], other follows if C comes after A.
	for (Node n = (Node)mine.get(i); n != null; n = n.nextSibling)
	    if (n == theirs.get(i))
		return DOCUMENT_POSITION_FOLLOWING;
	return DOCUMENT_POSITION_PRECEDING;
    }

    private static ArrayList ancestors(Node n)
    {
	ArrayList list = new ArrayList();
	// Inserting at 0 builds the list root-first.
	for (; n != null; n = n.parent)
	    list.add(0, n);
	return list;
    }

    public String getTextContent()
    {
	try {
	    return getText();
	} catch (WMDocumentException x) {
	    throw domError(x);
	}
    }

    public void setTextContent(String textContent)
    {
	setNodeValue(textContent);
    }

    public boolean isSameNode(org.w3c.dom.Node other)
    {
	return this == other;
    }

    /**
     * A node that declares nothing delegates namespace lookups to its parent.
     */
    public String lookupPrefix(String namespaceURI)
    {
	return parent == null ? null : parent.lookupPrefix(namespaceURI);
    }

    public boolean isDefaultNamespace(String namespaceURI)
    {
	return parent != null && parent.isDefaultNamespace(namespaceURI);
    }

    public String lookupNamespaceURI(String prefix)
    {
	return parent == null ? null : parent.lookupNamespaceURI(prefix);
    }

    public boolean isEqualNode(org.w3c.dom.Node arg)
    {
	if (arg == null || arg.getNodeType() != getNodeType()
	    || !same(getNodeName(), arg.getNodeName()) || !same(getLocalName(), arg.getLocalName())
	    || !same(getNamespaceURI(), arg.getNamespaceURI()) || !same(getNodeValue(), arg.getNodeValue()))
	    return false;
	NamedNodeMap a = getAttributes(), b = arg.getAttributes();
	// Attributes are matched by name, not by position. DOM1 attributes have no local name and are
	// matched by node name.
	if ((a == null) != (b == null) || (a != null && a.getLength() != b.getLength()))
	    return false;
	for (int i = 0; a != null && i < a.getLength(); i++) {
	    org.w3c.dom.Node x = a.item(i);
	    org.w3c.dom.Node y = x.getLocalName() == null ? b.getNamedItem(x.getNodeName())
		: b.getNamedItemNS(x.getNamespaceURI(), x.getLocalName());
	    if (!x.isEqualNode(y))
		return false;
	}
	org.w3c.dom.Node x = getFirstChild(), y = arg.getFirstChild();
	for (; x != null && y != null; x = x.getNextSibling(), y = y.getNextSibling())
	    if (!x.isEqualNode(y))
		return false;
	// Both child lists must end together.
	return x == null && y == null;
    }

    private static boolean same(String a, String b)
    {
	return a == null ? b == null : a.equals(b);
    }

    public Object getFeature(String feature, String version)
    {
	return isSupported(feature, version) ? this : null;
    }

    public Object setUserData(String key, Object data, UserDataHandler handler)
    {
	if (userData == null)
	    userData = new HashMap();
	// Null data removes the key. Either way the previous value is returned. The handler is not
	// kept.
	return data == null ? userData.remove(key) : userData.put(key, data);
    }

    public Object getUserData(String key)
    {
	return userData == null ? null : userData.get(key);
    }

    /**
     * A list of nodes as the DOM hands them out.
     */
    static class NodeSet extends ArrayList
	implements NodeList
    {
	public org.w3c.dom.Node item(int index)
	{
	    // An index out of range gives null, not an exception.
	    return (index < 0 || index >= size()) ? null : (org.w3c.dom.Node)get(index);
	}

	public int getLength()
	{
	    return size();
	}
    }
}
