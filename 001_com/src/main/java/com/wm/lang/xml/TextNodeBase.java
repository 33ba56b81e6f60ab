package com.wm.lang.xml;

import com.wm.lang.xml.token.Token;

import org.w3c.dom.DOMException;
import org.w3c.dom.Text;

/**
 * The nodes that hold character data: text, CDATA sections and comments. Parsed text stays in the
 * document's source buffer until it is changed.
 */
public abstract class TextNodeBase
    extends Node
    implements Text
{
    /** The text once it has been set; null while it is read from the source buffer. */
    String text;
    /**
     * The range of the text in document.sourceBuffer, used only while text is null.
     */
    int startTextIndex;
    int endTextIndex;
    private int position;

    TextNodeBase(Document doc, String text)
    {
	super(doc);
	this.text = text;
    }

    TextNodeBase(Document doc, Token token)
    {
	super(doc);
	startTextIndex = token.startTextIndex;
	endTextIndex = token.endTextIndex;
	position = token.position;
    }

    TextNodeBase(TextNodeBase node)
    {
	super(node.document);
	// The text is copied out as a string, so the copy no longer reads the source range.
	text = node.getText();
	position = node.position;
    }

    public Document getDocument()
    {
	return document;
    }

    public String getText()
    {
	return text != null ? text : document.sourceBuffer.getString(startTextIndex, endTextIndex);
    }

    /** @return the ordinal of the token the node was read from, 0 for a node made later. */
    public int getPosition()
    {
	return position;
    }

    public String getNodeTypeString()
    {
	switch (getNodeType()) {
	case CDATA_SECTION_NODE: return "CDATA";
	case COMMENT_NODE: return "COMMENT";
	default: return "TEXT";
	}
    }

    /** @return true for nodes whose data is part of the element's text. */
    public abstract boolean isTextNode();

    /** @return a new node of this node's kind holding s. */
    protected abstract Text createSameTypeNode(String s);

/**********************************************************
 * org.w3c.dom.Node, CharacterData and Text
 **********************************************************/

    public String getNodeValue()
    {
	return getText();
    }

    public void setNodeValue(String nodeValue)
    {
	setData(nodeValue);
    }

    public String getTextContent()
    {
	return getText();
    }

    public String getData()
    {
	return getText();
    }

    public void setData(String data)
    {
	// Null is stored as "". Once set, text is never null again and the source range is no longer
	// used.
	text = data == null ? "" : data;
    }

    public int getLength()
    {
	return getText().length();
    }

    public String substringData(int offset, int count)
    {
	String s = getText();
	check(offset, count, s);
	// The count is clamped at the end: on "hello", substringData(3, 10) gives "lo". An offset
	// equal to the length gives "".
	return s.substring(offset, Math.min(s.length(), offset + count));
    }

    private static void check(int offset, int count, String s)
    {
	if (offset < 0 || count < 0 || offset > s.length())
	    throw new DOMException(DOMException.INDEX_SIZE_ERR, offset + "," + count);
    }

    public void appendData(String arg)
    {
	setData(getText() + arg);
    }

    public void insertData(int offset, String arg)
    {
	replaceData(offset, 0, arg);
    }

    public void deleteData(int offset, int count)
    {
	replaceData(offset, count, "");
    }

    public void replaceData(int offset, int count, String arg)
    {
	String s = getText();
	check(offset, count, s);
	// On "hello", replaceData(1, 3, "X") gives "hXo".
	setData(s.substring(0, offset) + arg + s.substring(Math.min(s.length(), offset + count)));
    }

    /**
     * The second half goes right after this node. A node with no parent just returns it. An offset
     * equal to the length gives an empty node.
     */
    public Text splitText(int offset)
    {
	String s = getText();
	check(offset, 0, s);
	Text rest = createSameTypeNode(s.substring(offset));
	setData(s.substring(0, offset));
	if (parent != null)
	    parent.insertBefore(rest, nextSibling);
	return rest;
    }

    public boolean isElementContentWhitespace()
    {
	return false;
    }

    public String getWholeText()
    {
	// Walks the sibling fields directly, without reading any further siblings from the source.
	Node first = this;
	while (first.previousSibling instanceof TextNodeBase && ((TextNodeBase)first.previousSibling).isTextNode())
	    first = first.previousSibling;
	StringBuffer sb = new StringBuffer();
	for (Node n = first; n instanceof TextNodeBase && ((TextNodeBase)n).isTextNode(); n = n.nextSibling)
	    sb.append(((TextNodeBase)n).getText());
	return sb.toString();
    }

    public Text replaceWholeText(String content)
    {
	// The neighbours are removed and this node is kept, holding the content. Null content becomes
	// "".
	while (previousSibling instanceof TextNodeBase && ((TextNodeBase)previousSibling).isTextNode())
	    parent.removeChild(previousSibling);
	while (nextSibling instanceof TextNodeBase && ((TextNodeBase)nextSibling).isTextNode())
	    parent.removeChild(nextSibling);
	setData(content);
	return this;
    }
}
