package com.wm.util;

import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;

/**
 * Helpers for the tree's XML elements and names.
 */
public class XMLUtils
{
    /** @return the first child of node that is an element, or null. */
    public static ElementNode getFirstChildElement(ElementNode node)
	throws WMDocumentException
    {
	// Children that are not elements, such as text and comments, are skipped, so whitespace before
	// the first element does not matter.
	for (Node n = node.getFirstChildWm(); n != null; n = n.getNextSiblingWm())
	    if (n instanceof ElementNode)
		return (ElementNode)n;
	return null;
    }

    /** @return whether s is a QName: an NCName, or two joined by one colon. */
    public static boolean validateQName(String s)
    {
	if (s == null)
	    return false;
	// The split is at the first colon; any later colon stays in the local part for NCName to
	// judge.
	int colon = s.indexOf(':');
	if (colon < 0)
	    return NCName.validate(s);
	return NCName.validate(s.substring(0, colon)) && NCName.validate(s.substring(colon + 1));
    }
}
