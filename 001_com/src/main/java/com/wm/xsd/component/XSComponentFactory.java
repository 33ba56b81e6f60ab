package com.wm.xsd.component;

import com.wm.lang.schema.SimpleType;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Makes the components of schemas to generate.
 */
public class XSComponentFactory
{
    public static XSSchema createSchema(String targetNamespace)
    {
	return new XSSchema(targetNamespace);
    }

    public static Namespaces createNamespaces()
    {
	return new Namespaces();
    }

    public static XSImport createImport(Name namespace)
    {
	return new XSImport(namespace);
    }

    public static XSComplexType createComplexType(QName name)
    {
	return new XSComplexType(name);
    }

    public static XSSimpleType createSimpleType(SimpleType type)
    {
	// The generated type takes the source type's own QName.
	return new XSSimpleType(type.getQName(), type);
    }

    public static XSSimpleType createSimpleType(QName name, SimpleType type)
    {
	return new XSSimpleType(name, type);
    }

    public static XSTypeReference createTypeREF(QName name)
    {
	return new XSTypeReference(name);
    }

    public static XSComplexContent createComplexContent(XSSequence sequence)
    {
	return new XSComplexContent(sequence);
    }

    public static XSSimpleContent createSimpleContent(XSSimpleType type)
    {
	return new XSSimpleContent(type);
    }

    public static XSSequence createSequence()
    {
	return new XSSequence();
    }

    /** @param scope 0 for a global declaration, 1 for a local one */
    public static XSElement createElementDECl(int scope, QName name)
    {
	return new XSElement(scope, name);
    }

    public static XSElementReference createElementREF(QName name)
    {
	return new XSElementReference(name);
    }

    public static XSAttribute createAttributeDECL(int scope, QName name)
    {
	return new XSAttribute(scope, name);
    }

    public static XSAttributeReference createAttributeREF(QName name)
    {
	return new XSAttributeReference(name);
    }

    /** A wildcard particle (of an open document) allows any number of elements. */
    public static XSElementParticle createElementParticle(XSElement element)
    {
	XSElementParticle p = new XSElementParticle(element);
	// A wildcard is made optional and unbounded (max -1). Any other element keeps exactly one
	// occurrence until the caller changes it.
	if (element instanceof XSAny) {
	    p.setMinOccurs(0);
	    p.setMaxOccurs(-1);
	}
	return p;
    }

    public static XSWildcard createWildcard()
    {
	return new XSWildcard();
    }

    public static XSElement createAny(XSWildcard wildcard)
    {
	return new XSAny(wildcard);
    }

    public static XSAttribute createAnyAttribute(XSWildcard wildcard)
    {
	return new XSAnyAttribute(wildcard);
    }
}
