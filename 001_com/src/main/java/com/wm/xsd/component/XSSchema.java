package com.wm.xsd.component;

import com.wm.util.QName;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A schema to generate: its target namespace, imports, and global types, elements and
 * attributes in the order they were added.
 */
public class XSSchema
{
    final String targetNamespace;
    final Vector imports = new Vector();
    /**
     * LinkedHashMap keeps the first insertion position. Adding under an existing name replaces the
     * component but not its place in the output order.
     */
    final LinkedHashMap types = new LinkedHashMap();
    final LinkedHashMap elements = new LinkedHashMap();
    final LinkedHashMap attributes = new LinkedHashMap();

    XSSchema(String targetNamespace)
    {
	this.targetNamespace = targetNamespace;
    }

    public String getTargetNamespace()
    {
	return targetNamespace;
    }

    /** Adds an import unless one of the same namespace and location is there. */
    public void addImport(XSImport imp)
    {
	for (int i = 0; i < imports.size(); i++) {
	    XSImport o = (XSImport)imports.elementAt(i);
	    // Namespaces are compared with ==, not equals. String.valueOf makes two null locations
	    // equal.
	    if (o.namespace == imp.namespace && String.valueOf(o.schemaLocation).equals(String.valueOf(imp.schemaLocation)))
		return;
	}
	imports.addElement(imp);
    }

    public XSImport[] imports()
    {
	XSImport[] a = new XSImport[imports.size()];
	imports.copyInto(a);
	return a;
    }

    public boolean containsTypeDefinition(QName name)
    {
	return types.containsKey(name);
    }

    public void addTypeDefinition(QName name, XSTypeDefinition type)
    {
	types.put(name, type);
    }

    public XSTypeDefinition getTypeDefinition(QName name)
    {
	return (XSTypeDefinition)types.get(name);
    }

    public void removeTypeDefinition(QName name)
    {
	types.remove(name);
    }

    public XSTypeDefinition[] typeDefinitions()
    {
	// Returns a new array, so adding or removing types afterwards does not change it.
	return (XSTypeDefinition[])types.values().toArray(new XSTypeDefinition[types.size()]);
    }

    public void addElement(QName name, XSElement element)
    {
	elements.put(name, element);
    }

    public XSElement[] elements()
    {
	return (XSElement[])elements.values().toArray(new XSElement[elements.size()]);
    }

    public void addAttribute(QName name, XSAttribute attribute)
    {
	attributes.put(name, attribute);
    }

    public XSAttribute[] attributes()
    {
	return (XSAttribute[])attributes.values().toArray(new XSAttribute[attributes.size()]);
    }

    /**
     * Imports are not counted, so a schema holding only imports is empty and may be dropped.
     */
    public boolean isEmpty()
    {
	return types.isEmpty() && elements.isEmpty() && attributes.isEmpty();
    }
}
