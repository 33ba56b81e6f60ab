package com.wm.lang.schema.xsd;

import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;

/**
 * Applies the facet elements of a restriction to the type being derived.
 */
public class Facets
{
    /** @return the number of facets applied. */
    public int apply(ElementNode restriction, Datatype type)
	throws WMDocumentException
    {
	int n = 0;
	boolean patterns = false, enumerations = false;
	// Facets apply in document order, and other children such as annotations are neither applied
	// nor counted. The first pattern or enumeration clears the inherited ones, so the
	// restriction's own replace the base's.
	for (Node c = restriction.getFirstChildWm(); c != null; c = c.getNextSiblingWm()) {
	    if (!(c instanceof ElementNode))
		continue;
	    String facet = c.getLocalName();
	    if (!Datatype.isFacet(facet))
		continue;
	    if ("pattern".equals(facet) && !patterns) {
		type.clearFacet("pattern");
		patterns = true;
	    }
	    if ("enumeration".equals(facet) && !enumerations) {
		type.clearFacet("enumeration");
		enumerations = true;
	    }
	    // A missing value attribute is passed as null.
	    type.setFacet(facet, ((ElementNode)c).getAttributeValue(null, Expression.VALUE));
	    n++;
	}
	return n;
    }
}
