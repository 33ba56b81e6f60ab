package com.wm.xsd.component;

import com.wm.util.QName;

/**
 * An element or attribute to generate: global (scope 0) or local (1), with its type.
 */
public abstract class XSTag
{
    /**
     * 0 for global, 1 for local. References and wildcards always pass 1.
     */
    final int scope;
    final QName name;
    XSTypeDefinition type;

    XSTag(int scope, QName name)
    {
	this.scope = scope;
	this.name = name;
    }

    public QName getQName()
    {
	return name;
    }

    public int getScope()
    {
	return scope;
    }

    public XSTypeDefinition getTypeDefinition()
    {
	return type;
    }

    public void setTypeDefinition(XSTypeDefinition type)
    {
	this.type = type;
    }

    /** @return whether this refers to a global declaration rather than declaring. */
    public abstract boolean isReference();
}
