package com.wm.lang.xml;

import com.wm.lang.xml.token.EntityTable;
import com.wm.lang.xml.token.Token;

import org.w3c.dom.Text;

/**
 * Character data of an element.
 */
public class TextNode
    extends TextNodeBase
{
    public TextNode(Document doc, String inputtext)
    {
	super(doc, inputtext);
    }

    TextNode(Document doc, Token token)
    {
	super(doc, token);
    }

    protected TextNode(TextNode node)
    {
	super(node);
    }

    public void appendGeneratedMarkup(StringBuffer sb)
    {
	// The text is escaped first and then canonicalized when Document.canonicalize is set.
	String s = EntityTable.getXmlString(getText(), false);
	sb.append(Document.canonicalize ? Document.canonicalizeText(s) : s);
    }

    public short getNodeType()
    {
	return TEXT_NODE;
    }

    public String getNodeName()
    {
	return "#text";
    }

    public boolean isTextNode()
    {
	return true;
    }

    public org.w3c.dom.Node cloneNode(boolean deep)
    {
	// deep is ignored. The clone has no parent, and it holds its text as a string.
	return new TextNode(this);
    }

    protected Text createSameTypeNode(String s)
    {
	// splitText uses this to make the second half.
	return getDocument().createTextNode(s);
    }

    public String toString()
    {
	return "TEXT: " + getText();
    }
}
