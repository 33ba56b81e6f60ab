package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Vector;

/**
 * An extensibility element of a WSDL component (soap:binding, soap:operation, soap:body,
 * soap:address, http:..., mime:...): its name, attributes, child elements and text.
 */
public class ExtendedElement extends WSDComponent
{
    final QName name;
    final Vector attributes = new Vector();
    final Vector children = new Vector();
    /**
     * Stays null when the element has no text.
     */
    String text;

    ExtendedElement(QName name)
    {
	this.name = name;
    }

    public static ExtendedElement create(QName name, ExtendedAttribute[] attributes, ExtendedElement[] children)
    {
	// Null arrays are taken as empty.
	ExtendedElement e = new ExtendedElement(name);
	for (int i = 0; attributes != null && i < attributes.length; i++)
	    e.attributes.addElement(attributes[i]);
	for (int i = 0; children != null && i < children.length; i++)
	    e.children.addElement(children[i]);
	return e;
    }

    public QName getQName()
    {
	return name;
    }

    public String getName()
    {
	return name.getNCName();
    }

    public ExtendedAttribute[] getExtendedAttributes()
    {
	// A fresh array each call; changing it does not change this element.
	ExtendedAttribute[] a = new ExtendedAttribute[attributes.size()];
	attributes.copyInto(a);
	return a;
    }

    /** @return the value of the attribute with local name name, or null. */
    public String getAttributeValue(String name)
    {
	// Matches on local name only, ignoring namespace, and the first match wins. A null name
	// matches nothing.
	for (int i = 0; i < attributes.size(); i++) {
	    ExtendedAttribute a = (ExtendedAttribute)attributes.elementAt(i);
	    if (a.getName().equals(name))
		return a.getValue();
	}
	return null;
    }

    public void addAttribute(ExtendedAttribute attribute)
    {
	// Appended without a duplicate check, so getAttributeValue may never see a later attribute of
	// the same name.
	attributes.addElement(attribute);
    }

    public ExtendedElement[] getExtendedElements()
    {
	ExtendedElement[] e = new ExtendedElement[children.size()];
	children.copyInto(e);
	return e;
    }

    public String getText()
    {
	return text;
    }

    public void setText(String text)
    {
	this.text = text;
    }

    public boolean hasQName()
    {
	return true;
    }

    public int getComponentType()
    {
	return EXTEND_ELEMENT;
    }
}
