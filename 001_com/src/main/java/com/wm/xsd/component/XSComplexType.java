package com.wm.xsd.component;

import com.wm.util.QName;

/**
 * A complex type to generate: its content, and for a SOAP array the base soapenc:Array.
 */
public class XSComplexType extends XSTypeDefinition
{
    /**
     * Null, false and null until set: a type starts as neither derived nor a SOAP array, and has
     * no content.
     */
    QName baseTypeName;
    boolean soapArray;
    XSContentType content;

    XSComplexType(QName name)
    {
	super(name);
    }

    public QName getBaseTypeName()
    {
	return baseTypeName;
    }

    public void setBaseTypeName(QName baseTypeName)
    {
	this.baseTypeName = baseTypeName;
    }

    public boolean isSoapArrayType()
    {
	return soapArray;
    }

    public void setIsSoapArrayType(boolean soapArray)
    {
	this.soapArray = soapArray;
    }

    public XSContentType getContentType()
    {
	return content;
    }

    public void setContentType(XSContentType content)
    {
	this.content = content;
    }
}
