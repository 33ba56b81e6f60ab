package com.wm.lang.wsdl;

import com.wm.util.QName;

/**
 * An attribute of an extensibility element (soap:binding/@style, soap:address/@location, ...).
 */
public class ExtendedAttribute extends WSDComponent
{
    final QName name;
    final String value;

    /**
     * Both fields are final; an attribute never changes after creation.
     */
    ExtendedAttribute(QName name, String value)
    {
	this.name = name;
	this.value = value;
    }

    public static ExtendedAttribute create(QName name, String value)
    {
	return new ExtendedAttribute(name, value);
    }

    public QName getQName()
    {
	return name;
    }

    public String getName()
    {
	// Only the local part is returned, so attributes with the same local name in different
	// namespaces look alike here.
	return name.getNCName();
    }

    public String getValue()
    {
	return value;
    }

    public boolean hasQName()
    {
	return true;
    }

    public int getComponentType()
    {
	return EXTEND_ATTRIBUTE;
    }
}
