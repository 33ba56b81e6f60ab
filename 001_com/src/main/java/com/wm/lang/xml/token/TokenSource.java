package com.wm.lang.xml.token;

import com.wm.util.Name;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.EntityDeclaration;

/**
 * Reads a document as a sequence of Tokens, pulling them from the JDK's streaming parser.
 * Adjacent character data is joined into one token; the external DTD subset is not read.
 */
public class TokenSource
    implements XMLStreamConstants
{
    private XMLStreamReader reader;
    private final SourceBuffer buffer;
    private final boolean namespaces;
    private int count;
    /** True when the reader already stands on an event not yet turned into a token. */
    private boolean pending;

    public TokenSource(InputStream in, Reader chars, String systemId, String encoding,
		       boolean namespaces, SourceBuffer buffer)
	throws TokenException, IOException
    {
	this.buffer = buffer;
	this.namespaces = namespaces;
	// Coalescing is off because nextToken joins adjacent text itself; external entities are off so
	// no outside resource is fetched while reading.
	XMLInputFactory factory = XMLInputFactory.newFactory();
	factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.valueOf(namespaces));
	factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.FALSE);
	factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	try {
	    // Property names of the JDK's built-in StAX reader; another implementation rejects them
	    // with IllegalArgumentException.
	    factory.setProperty("http://java.sun.com/xml/stream/properties/ignore-external-dtd", Boolean.TRUE);
	    factory.setProperty("http://java.sun.com/xml/stream/properties/report-cdata-event", Boolean.TRUE);
	} catch (IllegalArgumentException x) {
	    // another StAX implementation: external entities are already off, CDATA may come as text
	}
	try {
	    // A Reader takes precedence; else an explicit encoding; else the parser detects it from
	    // the bytes.
	    if (chars != null)
		reader = factory.createXMLStreamReader(systemId, chars);
	    else if (encoding != null)
		reader = factory.createXMLStreamReader(in, encoding);
	    else
		reader = factory.createXMLStreamReader(systemId, in);
	} catch (XMLStreamException x) {
	    // I/O failures surface as IOException so callers can tell a broken stream from malformed
	    // XML.
	    if (x.getNestedException() instanceof IOException)
		throw (IOException)x.getNestedException();
	    throw new TokenException(x.getMessage());
	}
    }

    /** @return the next token, or null at the end of the document. */
    public Token nextToken()
	throws IOException, TokenException
    {
	// After close or the end of the document, every call returns null.
	if (reader == null)
	    return null;
	try {
	    while (true) {
		// pending means the text loop below already advanced onto this event; it is handled now
		// rather than skipped.
		int event = pending ? reader.getEventType() : reader.next();
		pending = false;
		Token token = null;
		switch (event) {
		case START_ELEMENT:
		    token = startTag();
		    break;
		case END_ELEMENT:
		    token = new Token(Token.END_TAG);
		    token.prefix = prefix(reader.getPrefix());
		    token.localName = Name.create(reader.getLocalName());
		    break;
		case CHARACTERS:
		case SPACE:
		    token = new Token(Token.TEXT);
		    token.startTextIndex = buffer.append(reader.getText());
		    // With coalescing off the parser may split one run of text over several events; they
		    // become one TEXT token. The pieces land back to back in the buffer, so one range
		    // covers them all.
		    while (reader.hasNext()) {
			int e = reader.next();
			if (e != CHARACTERS && e != SPACE) {
			    // The non-text event stays on the reader for the next call.
			    pending = true;
			    break;
			}
			buffer.append(reader.getText());
		    }
		    // Holds only while nothing else appends to the buffer during the loop.
		    token.endTextIndex = buffer.length();
		    break;
		case CDATA:
		case COMMENT:
		    token = new Token(event == CDATA ? Token.CDATA : Token.COMMENT);
		    token.startTextIndex = buffer.append(reader.getText());
		    token.endTextIndex = buffer.length();
		    break;
		case PROCESSING_INSTRUCTION:
		    token = new Token(Token.PI);
		    token.target = reader.getPITarget();
		    token.data = reader.getPIData();
		    break;
		case DTD:
		    token = new Token(Token.DTD);
		    token.data = reader.getText();
		    token.entities = entities();
		    break;
		case END_DOCUMENT:
		    close();
		    return null;
		// Other events (document start, entity references and the like) give no token and take no
		// position.
		default:
		    continue;
		}
		// position counts returned tokens only, so the first is 1.
		token.position = ++count;
		return token;
	    }
	} catch (XMLStreamException x) {
	    if (x.getNestedException() instanceof IOException)
		throw (IOException)x.getNestedException();
	    throw new TokenException(x.getMessage());
	}
    }

    private Token startTag()
    {
	Token token = new Token(Token.START_TAG);
	token.prefix = prefix(reader.getPrefix());
	token.localName = Name.create(reader.getLocalName());
	int n = reader.getAttributeCount();
	token.attrPrefixes = new Name[n];
	token.attrNames = new Name[n];
	token.attrValues = new String[n];
	for (int i = 0; i < n; i++) {
	    token.attrPrefixes[i] = prefix(reader.getAttributePrefix(i));
	    token.attrNames[i] = Name.create(reader.getAttributeLocalName(i));
	    token.attrValues[i] = reader.getAttributeValue(i);
	}
	// Without namespace processing no declarations are recorded; the arrays are empty, never null.
	n = namespaces ? reader.getNamespaceCount() : 0;
	token.nsPrefixes = new Name[n];
	token.nsUris = new Name[n];
	for (int i = 0; i < n; i++) {
	    token.nsPrefixes[i] = prefix(reader.getNamespacePrefix(i));
	    String uri = reader.getNamespaceURI(i);
	    // An empty URI (xmlns="") is stored as null.
	    token.nsUris[i] = (uri == null || uri.length() == 0) ? null : Name.create(uri);
	}
	return token;
    }

    private String[][] entities()
    {
	// StAX defines this property on the DTD event as a list of EntityDeclaration; without it the
	// result is an empty array, never null.
	Object list = reader.getProperty("javax.xml.stream.entities");
	if (!(list instanceof List))
	    return new String[0][];
	List decls = (List)list;
	String[][] entities = new String[decls.size()][];
	for (int i = 0; i < entities.length; i++) {
	    EntityDeclaration decl = (EntityDeclaration)decls.get(i);
	    // Entries hold three strings: name, replacement text (null for an external entity) and
	    // system id.
	    entities[i] = new String[] { decl.getName(), decl.getReplacementText(), decl.getSystemId() };
	}
	return entities;
    }

    /**
     * Null and empty both mean no prefix and are stored as null.
     */
    private static Name prefix(String p)
    {
	return (p == null || p.length() == 0) ? null : Name.create(p);
    }

    /**
     * Safe to call twice; close errors are dropped, and reader becomes null so nextToken returns
     * null.
     */
    public void close()
    {
	if (reader != null) {
	    try {
		reader.close();
	    } catch (XMLStreamException x) {
	    }
	    reader = null;
	}
    }
}
