package com.wm.lang.wsdl.compiler;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;

import java.io.StringReader;

/**
 * One WSDL document to compile: its source and its definitions element.
 */
public class WSDInfoSet
{
    private final String source;
    private final ElementNode definitions;
    private final String targetNamespace;

    public WSDInfoSet(String source)
	throws WMDocumentException
    {
	this.source = source;
	// Namespaces are resolved and the whole tree is read here, not on demand.
	Document doc = new Document(new StringReader(source), null, true, false);
	definitions = (ElementNode)doc.getFirstElement();
	if (definitions == null)
	    throw new WMDocumentException("no definitions element");
	String tns = definitions.getAttributeValue(null, Name.create("targetNamespace"));
	// An empty targetNamespace counts as absent and is stored as null.
	targetNamespace = (tns == null || tns.length() == 0) ? null : tns;
    }

    public String getSource()
    {
	return source;
    }

    /** @return the definitions element. */
    public ElementNode getDefination()
    {
	return definitions;
    }

    public String getTargetNamespace()
    {
	return targetNamespace;
    }
}
