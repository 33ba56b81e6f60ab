package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * An attribute declaration; use is "optional", "required" or "prohibited".
 */
public class WmAttribute extends WmTag
{
    public static final String KEY_USE = "use";
    public static final String KEY_WSDL_ARRAY_TYPE = "wsdlArrayType";

    /**
     * Defaults to "optional", and setUse(null) restores it.
     */
    String use = "optional";
    boolean wsdlArrayType;

    public WmAttribute(String name)
    {
	this.name = name;
    }

    public static WmAttribute create(String name)
    {
	return new WmAttribute(name);
    }

    public static WmAttribute create(String targetNS, IData data)
    {
	// Data describing an attribute wildcard yields an AnyAttribute.
	WmAttribute a = AnyAttribute.isAnyAttribute(data) ? new AnyAttribute() : new WmAttribute(null);
	a.setFromData(data);
	// The target namespace is applied only when the data gave no namespace.
	if (targetNS != null && a.namespaceURI == null)
	    a.setNamespaceURI(targetNS);
	return a;
    }

    public String getUse()
    {
	return use;
    }

    public void setUse(String use)
    {
	this.use = use == null ? "optional" : use;
    }

    public boolean isRequired()
    {
	return "required".equals(use);
    }

    /** @return whether this is soapenc:arrayType carrying a wsdl:arrayType (kept as its default). */
    public boolean useWsdlArrayType()
    {
	return wsdlArrayType;
    }

    public void setUseWsdlArrayType(boolean b)
    {
	wsdlArrayType = b;
    }

    public Integer createID()
    {
	// Uses the same 128 bit that WmElement.createID uses for simple content.
	return Integer.valueOf(resolveType() instanceof SimpleType ? 128 : 0);
    }

    public IData getAsData()
    {
	IData d = super.getAsData();
	IDataCursor c = d.getCursor();
	// The component key lets SymbolSpace.setFromData rebuild this entry as an attribute.
	c.insertBefore(KEY_COMPONENT, "attribute");
	c.last();
	c.insertAfter(KEY_USE, use);
	if (wsdlArrayType)
	    c.insertAfter(KEY_WSDL_ARRAY_TYPE, "true");
	c.destroy();
	return d;
    }

    public void setFromData(IData d)
    {
	super.setFromData(d);
	IDataCursor c = d.getCursor();
	setUse(IDataUtil.getString(c, KEY_USE));
	wsdlArrayType = "true".equals(IDataUtil.getString(c, KEY_WSDL_ARRAY_TYPE));
	c.destroy();
    }
}
