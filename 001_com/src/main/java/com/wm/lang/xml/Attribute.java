/*
 * Represents one XML attribute in the package's DOM tree, holding a name, a string value, an owner
 * element and a link to the next attribute. An element's attributes form a singly linked chain
 * that attachAttribute extends and getNext and getLastAttribute walk. The attribute is kept out of
 * the child tree, so its parent and sibling getters return null and it reports no attributes of
 * its own. appendGeneratedMarkup writes it back as name="value", adding the namespace prefix when
 * a declaration is set and canonicalizing the escaped value while Document.canonicalize is on.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.EntityTable;
import com.wm.util.Name;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.TypeInfo;

/**
 * Attribute implements Node, and corresponds to the default
 * behavior of most flavors of Node.
 */
public final class Attribute
    extends ElementNodeBase
    implements Attr
{
    // Used within this package
    static Attribute getLastAttribute(Attribute attr)
    {
	// The walk starts at the attribute after attr, so it returns null when attr has no successor
	// rather than attr itself; for a chain a->b->c, next starts at b, moves to c because c exists,
	// then stops because c has no successor, returning c.
	Attribute next = attr.getNext();
	while ((next != null) && (next.getNext() != null))
	    next = next.getNext();
	return next;
    }

    /**
     * Link to the following attribute of the same element; null ends the chain.
     */
    Attribute next;
    String value;
    private ElementNode ownerElement;
    /**
     * Only setValue and cloneNode set this to true; both constructors leave it false.
     */
    private boolean specified;    
    private boolean isId;
    private TypeInfo schemaTypeInfo;

    /**
     * <code>Attribute</code> constructor.
     *
     * @param doc The containing document.
     * @param ownerElement This Attribute will be attached to the
     *        attributes of this ElementNode.
     *
     */
    public Attribute(Document doc, ElementNode ownerElement,
		     Name lname, String val)
    {
	// Delegates to the full constructor with isId false and no schema type information.
	this(doc, ownerElement, lname, val, false, (TypeInfo)null);
    }
    
    /**
     * <code>Attribute</code> constructor.
     *
     * @param doc The containing document.
     * @param ownerElement This Attribute will be attached to the
     *        attributes of this ElementNode.
     *
     */
    public Attribute(Document doc, ElementNode ownerElement, Name lname, String value, boolean isId, TypeInfo schemaTypeInfo)
    {
	// The parent is passed as null because an attribute is not a child node of its element in this
	// tree.
	super(doc, null, lname);
	this.ownerElement = ownerElement;
	this.value = value;
	next = null;
	this.isId = isId;
	this.schemaTypeInfo = schemaTypeInfo;
	isComplete(true);
    }

/**********************************************************
 * Public Methods
 **********************************************************/

    /**
     *  Append to string buffer generated markup for whole of this
     * object and its children.
     *
     * @param sb A string buffer to append to.
     */
    public void appendGeneratedMarkup(java.lang.StringBuffer sb)
    {
	// Without a namespace declaration only the local name is written; otherwise the declaration's
	// prefix, a colon and the local name are written.
	if (namespaceDecl == null) {
	    sb.append(localname.toString());
	} else {
	    sb.append(namespaceDecl.getPrefixWm().toString());
	    sb.append(':');
	    sb.append(localname.toString());
	}
	sb.append('=');
	sb.append('"');
        // The value is always escaped through EntityTable, and canonicalization is applied on top
        // only while the global flag is set, which CompareDirs turns on.
        if ( Document.canonicalize ) {
            sb.append(Document.canonicalizeText(EntityTable.getXmlString(getValue(), true)));
        } else {
            sb.append(EntityTable.getXmlString(getValue(), true));
        }
	
	sb.append('"');
    }

    void attachAttribute(Attribute attr)
    {
	// This overwrites next instead of inserting, so callers attach to the last attribute of the
	// chain (see getLastAttribute) to keep the attributes already linked; the new attribute takes
	// this attribute's owner element.
	next = attr;
	attr.setOwnerElement(ownerElement);
    }

    public org.w3c.dom.Node cloneNode(boolean deep)
    {
	// The clone gets no owner element and no next link, copies every child whatever deep is, and
	// is always marked as specified.
	Attribute clone = new Attribute(document, null, localname, value);
	clone.isComplete(true);
	clone.namespaceDecl = namespaceDecl;
	clone.setDOM1(getDOM1());
	clone.specified = true;

	for (Node node = firstChild; node != null; node = (Node)node.getNextSibling()) {
	   Node clonedChild = (Node)node.cloneNode(true);
	   clonedChild.isComplete(true);
	   clone.addChild(clonedChild);
	}
	   
	return clone;
    }

    public boolean equals(Name name, Name uri)
    {
	// A null local name on either side never matches; when local names match, a missing namespace
	// URI matches only a null uri, so local "id" with no namespace equals (id, null) but not (id,
	// someUri).
	if (localname == null || name == null) {
	    return false;
	}
	if (localname.equals(name)) {
	    Name localuri = getNamespaceUri();
	    if (localuri == null) {
		if (uri == null)
		    return true;
		else
		    return false;
	    } else {
		return localuri.equals(uri);
	    }
	} else {
	    return false;
	}
    }

    public NamedNodeMap getAttributes()
    {
	return null;
    }

    public String getName()
    {
	return getNodeName();
    }
    
    public Attribute getNext()
    {
	return next;
    }
	
    public org.w3c.dom.Node getNextSibling()
    {
	return null;
    }

	public short getNodeType()
    {
	return org.w3c.dom.Node.ATTRIBUTE_NODE;
    }

	public String getNodeValue()
    {
	// The result is value followed by the child text from getText; a WMDocumentException from
	// getText is swallowed.
	String txt = null;
	try {
	    txt = getText();
	} catch (WMDocumentException x) { }
	return value + txt;
    }

	public Element getOwnerElement()
    {
	return ownerElement;
    }
    
    public org.w3c.dom.Node getParentNode()
    {
	return null;
    }

    public org.w3c.dom.Node getPreviousSibling()
    {
	return null;
    }
    
	public boolean getSpecified()
    {
	return specified;
    }
	
	public String getValue()
    {
	return value;
    }

    public boolean hasAttributes()
    {
	return false; 
    }

    public boolean isId()
    {
        return isId;
    }

    protected void setId(boolean isId)
    {
        this.isId = isId;
    }

    public void setNamespaceDecl(NamespaceDecl nsdecl)
    {
	super.setNamespaceDecl(nsdecl);
    }
	
    /** Sets the attribute value. */
    public void setNodeValue(String nodeValue)
    {
      setValue(nodeValue);
    }
    
    public void setOwnerElement(ElementNode element)
    {
	ownerElement = element;
    }

    public void setValue(String val)
    {
	// Any explicit assignment of the value marks the attribute as specified, which construction
	// alone does not.
	value = val;
        specified = true;
    }
    
    public TypeInfo getSchemaTypeInfo()
    {
        return this.schemaTypeInfo;
    }

}
