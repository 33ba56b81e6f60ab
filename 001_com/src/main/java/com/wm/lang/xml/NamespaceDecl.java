package com.wm.lang.xml;

import com.wm.util.Name;

/**
 * One namespace declaration (xmlns or xmlns:prefix) made on an element; the declarations of an
 * element form a chain.
 */
public class NamespaceDecl
{
    Name prefix;
    Name uri;
    /**
     * The chain link. addNamespaceDecl overwrites it, so a declaration can sit in one chain only.
     */
    NamespaceDecl next;

    public NamespaceDecl(Name prefix, Name uri)
    {
	this.prefix = prefix;
	this.uri = uri;
    }

    /** @return the prefix, or null for the default namespace. */
    public Name getPrefixWm()
    {
	return prefix;
    }

    /** @return the namespace name, or null where the default namespace is undeclared. */
    public Name getUri()
    {
	return uri;
    }

    /** Appends the declaration as it is written in a start tag. */
    public void appendNSDecls(StringBuffer sb)
    {
	// Prefix p with URI u is written as xmlns:p="u". A null URI is written as an empty value.
	sb.append(prefix == null ? "xmlns" : "xmlns:" + prefix);
	sb.append("=\"");
	if (uri != null)
	    sb.append(com.wm.lang.xml.token.EntityTable.getXmlString(uri.toString(), true));
	sb.append('"');
    }

    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	appendNSDecls(sb);
	return sb.toString();
    }
}
