package com.wm.lang.schema;

import com.wm.lang.xml.ElementNode;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.QNameComparable;

/**
 * A child element met in validation: its name (equal to the plain QName), the node, the
 * declaration found for it and whether a wildcard matched it.
 */
public class QNamePacket extends QName
    implements QNameComparable
{
    /**
     * hashCode follows this name, so changing it while the packet is in a hash set breaks lookups.
     */
    private QName name;
    private final ElementNode node;
    private WmElement declaration;
    private boolean matchedByAny;
    private int processContents;

    /**
     * Instances are made only through createPacket.
     */
    private QNamePacket(QName name, ElementNode node)
    {
	this.name = name;
	this.node = node;
    }

    public static QNamePacket createPacket(QName name, ElementNode node)
    {
	return new QNamePacket(name, node);
    }

    public QName getQName()
    {
	return name;
    }

    public void setQName(QName name)
    {
	this.name = name;
    }

    public ElementNode getElementNode()
    {
	return node;
    }

    public WmElement getElementDeclaration()
    {
	return declaration;
    }

    public void setElementDeclaration(WmElement declaration)
    {
	this.declaration = declaration;
    }

    public boolean isMatchedByAny()
    {
	return matchedByAny;
    }

    public int getProcessContents()
    {
	return processContents;
    }

    /**
     * The flag is never cleared once set.
     */
    void setMatchedByAny(int processContents)
    {
	matchedByAny = true;
	this.processContents = processContents;
    }

    /**
     * These accessors delegate to the wrapped name, so a packet reads like that name.
     */
    public String getNamespace()
    {
	return name.getNamespace();
    }

    public String getNCName()
    {
	return name.getNCName();
    }

    public Name getNamespaceName()
    {
	return name.getNamespaceName();
    }

    public Name getLocalName()
    {
	return name.getLocalName();
    }

    public boolean equals(Object o)
    {
	// A packet equals its plain name and any packet with an equal name. Whether a plain QName
	// equals a packet depends on QName.equals.
	return o == this || name.equals(o instanceof QNamePacket ? ((QNamePacket)o).name : o);
    }

    public int hashCode()
    {
	return name.hashCode();
    }

    public String toString()
    {
	return name.toString();
    }
}
