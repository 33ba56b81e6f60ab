package com.wm.xsd.component;

import com.wm.util.QName;

/**
 * A use of a global attribute; for soapenc:arrayType it carries the wsdl:arrayType value.
 */
public class XSAttributeReference extends XSAttribute
{
    /**
     * Null unless set.
     */
    QName arrayTypeValue;

    XSAttributeReference(QName name)
    {
	// A reference is always made local.
	super(1, name);
    }

    public QName getArrayTypeValue()
    {
	return arrayTypeValue;
    }

    public void setArrayTypeValue(QName arrayTypeValue)
    {
	this.arrayTypeValue = arrayTypeValue;
    }

    public boolean isReference()
    {
	return true;
    }
}
