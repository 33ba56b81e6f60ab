package com.wm.lang.schema.xsd;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;

import java.io.StringReader;

/**
 * One schema document to compile: its source, its schema element and its defaults.
 */
public class SchemaInfoset
{
    private final XSDSource source;
    private final ElementNode schema;
    String _targetNS;
    private final boolean elementFormDefaultQualified;
    private final boolean attributeFormDefaultQualified;

    public SchemaInfoset(XSDSource source)
	throws WMDocumentException
    {
	this.source = source;
	// Parse failures surface as WMDocumentException from the constructor, so a SchemaInfoset never
	// exists without a schema element.
	Document doc = new Document(new StringReader(source.getSource()), source.getURL(), true, false);
	schema = (ElementNode)doc.getFirstElement();
	if (schema == null)
	    throw new WMDocumentException("no schema element in " + source.getURL());
	_targetNS = schema.getAttributeValue(null, Name.create("targetNamespace"));
	// An empty targetNamespace is treated like an absent one, so both give null here.
	if (_targetNS != null && _targetNS.length() == 0)
	    _targetNS = null;
	// Only the exact value "qualified" sets these; an absent value, "unqualified" or any other
	// value leaves them false.
	elementFormDefaultQualified = "qualified".equals(schema.getAttributeValue(null, Name.create("elementFormDefault")));
	attributeFormDefaultQualified = "qualified".equals(schema.getAttributeValue(null, Name.create("attributeFormDefault")));
    }

    public XSDSource getSource()
    {
	return source;
    }

    public ElementNode getSchema()
    {
	return schema;
    }

    public String getTargetNamespace()
    {
	return _targetNS;
    }

    public boolean getElementFormDefaultQualified()
    {
	return elementFormDefaultQualified;
    }

    public boolean getAttributeFormDefaultQualified()
    {
	return attributeFormDefaultQualified;
    }
}
