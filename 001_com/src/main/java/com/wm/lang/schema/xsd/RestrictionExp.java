package com.wm.lang.schema.xsd;

import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.Util;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 * restriction: of a simple type, the base narrowed by facets; in simple content the same for the
 * text of the complex type; in complex content the content given replaces the base's.
 */
public class RestrictionExp extends Expression
{
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String id)
	throws WMDocumentException
    {
	String base = node.getAttributeValue(null, BASE);
	// Without a base attribute, the base must come from an inline simpleType child.
	QName q = base == null ? null : computeQName(base, node, workspace, id);
	String context = node.getParent() == null ? "" : node.getParent().getLocalName();
	// Inside a simpleType, a base that cannot be found places nothing in the space.
	if (workspace.isCreatingSimpleType()) {
	    SimpleType b = q != null ? TypeRefs.simpleType(q, node, workspace, id) : SimpleTypeExp.child(node, workspace, id);
	    if (b == null)
		return;
	    parentSpace.put(derive(b, node, workspace, id));
	    return;
	}
	// For complex types, the base is recorded in the hierarchy before any content.
	if (q != null)
	    parentSpace.typeHeirarchy.add(q);
	if ("simpleContent".equals(context)) {
	    SimpleType b = SimpleTypeExp.child(node, workspace, id);
	    // The text type is searched in order: an inline simpleType, then a complex base from this
	    // compile, then a complex type found through Util, then the simple type named by base.
	    if (b == null && q != null) {
		Type t = (Type)workspace.types.get(q);
		if (t != null && t.getAbstractionType() == ContentType.COMPLEX) {
		    Space baseSpace = new Space();
		    // The current node is pushed without setting a state, unlike group references.
		    workspace.pushCurrent(t.getDefinition());
		    try {
			super.translate(t.getDefinition(), workspace, baseSpace, id);
		    } finally {
			workspace.popCurrent();
		    }
		    // The base's attributes are copied before this restriction's own children are
		    // translated, so they come first in the list.
		    copy(baseSpace.attributes, parentSpace.attributes);
		    b = (SimpleType)Util.resolve(baseSpace.getType());
		} else if (t == null && Util.findComplexType(q, null, null) != null) {
		    b = Util.findComplexType(q, null, null).getSimpleType();
		} else {
		    b = TypeRefs.simpleType(q, node, workspace, id);
		}
	    }
	    super.translate(node, workspace, parentSpace, id);
	    if (b != null)
		parentSpace.put(derive(b, node, workspace, id));
	    return;
	}
	// In complex content, only the restriction's own children form the content; nothing is brought
	// in from the base.
	super.translate(node, workspace, parentSpace, id);
    }

    private SimpleType derive(SimpleType base, ElementNode node, XSDWorkspace workspace, String id)
	throws WMDocumentException
    {
	SimpleType d = DatatypeFactory.deriveFrom(base);
	// When the base cannot be derived from, the error is recorded and the base returns unchanged,
	// without facets.
	if (!(d instanceof Datatype)) {
	    workspace.addError(id, getSource(node), "XSDC-005", new LocalizedMessage(
		XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_BASE_TYPE_DEFINITION, null));
	    return base;
	}
	try {
	    workspace.facets.apply(node, (Datatype)d);
	} catch (IllegalArgumentException x) {
	    workspace.addError(id, getSource(node), "XSDC-006", new LocalizedMessage(
		XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_INCORRECT_FACETS, null,
		new Object[] { getSource(node), x.getMessage() }));
	}
	return d;
    }
}
