package com.wm.soap.coder;

import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.TextNodeBase;
import com.wm.lang.xml.WMDocumentException;

/**
 * Reads values written in one encoding style from the elements that hold them, fed element by
 * element.
 */
abstract class StyleDecoder
{
    Context _context;
    EncodingRegistry _encodingRegistry;

    StyleDecoder(Context context, EncodingRegistry encodingRegistry)
    {
	_context = context;
	_encodingRegistry = encodingRegistry;
    }

    abstract void startDecoding();

    abstract void startElement(ElementNode node);

    abstract void characters(String value);

    abstract void endElement();

    abstract void endDecoding();

    /** Feeds the children of parent, and what they contain, to this decoder. */
    void decode(ElementNode parent)
	throws WMDocumentException
    {
	// startDecoding runs on each call, so state from an earlier message is dropped.
	startDecoding();
	// Only element children of parent are fed; text lying directly under parent is skipped.
	for (Node n = parent.getFirstChildWm(); n != null; n = n.getNextSiblingWm())
	    if (n instanceof ElementNode)
		walk((ElementNode)n);
	endDecoding();
    }

    private void walk(ElementNode node)
	throws WMDocumentException
    {
	startElement(node);
	for (Node n = node.getFirstChildWm(); n != null; n = n.getNextSiblingWm()) {
	    if (n instanceof ElementNode)
		walk((ElementNode)n);
	    else if (n instanceof TextNodeBase && ((TextNodeBase)n).isTextNode())
		characters(n.getText());
	}
	endElement();
    }
}
