package com.wm.lang.wsdl.compiler;

import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;

/**
 * A named WSDL component met in the first pass, with the element that defines it.
 */
public class SymbolComponent
{
    private final QName name;
    private final ElementNode node;

    private SymbolComponent(QName name, ElementNode node)
    {
	this.name = name;
	this.node = node;
    }

    /**
     * The constructor is private, so instances are made only here.
     */
    public static SymbolComponent create(QName name, ElementNode node)
    {
	return new SymbolComponent(name, node);
    }

    public QName getQName()
    {
	return name;
    }

    public ElementNode getElementNode()
    {
	return node;
    }
}
