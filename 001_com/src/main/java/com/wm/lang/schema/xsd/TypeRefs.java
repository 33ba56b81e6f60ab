package com.wm.lang.schema.xsd;

import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.Util;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 * Turns the QName of a type into a reference to it, simple or complex as the definition is.
 */
class TypeRefs
{
    /** @return a reference to the type q, or null (and an error) when it is not defined. */
    static ContentType reference(QName q, ElementNode node, XSDWorkspace ws, String id)
    {
	// anyType names always resolve to a complex reference, before any other lookup.
	if (Expression.ANY_TYPE_NAMES.contains(q))
	    return new WmComplexTypeRef(null, q);
	// Built-ins are checked before ws.types, so a built-in QName never resolves to a definition in
	// this schema.
	if (BuiltIns.current().containsKey(q))
	    return DatatypeFactory.createReference(node.getNamespaceUri(), q);
	Type t = (Type)ws.types.get(q);
	// A type from the first pass is referenced as it was classified. Anything not COMPLEX,
	// including an unset 0, becomes a simple reference.
	if (t != null)
	    return t.getAbstractionType() == ContentType.COMPLEX ? (ContentType)new WmComplexTypeRef(null, q)
		: DatatypeFactory.createReference(node.getNamespaceUri(), q);
	Namespace ns = ws.ns;
	// A type already known in ns is referenced without a namespace when it is the built-in object
	// itself; otherwise the reference is tied to ns.
	if (DatatypeFactory.create(ns, q) != null)
	    return DatatypeFactory.create(ns, q) == BuiltIns.current().get(q) ? DatatypeFactory.createReference(null, q)
		: DatatypeFactory.createReference(ns, q, null);
	// Complex types of other schemas are only found through the schemas registered for q's
	// namespace.
	if (registeredComplex(ns, q))
	    return new WmComplexTypeRef(null, q);
	ws.addError(id, String.valueOf(q), "XSDC-003", new LocalizedMessage(
	    XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION, null));
	return null;
    }

    private static boolean registeredComplex(Namespace ns, QName q)
    {
	// With no namespace object, or an unqualified q, no registered schema is searched.
	if (ns == null || q.getNamespace() == null)
	    return false;
	com.wm.lang.ns.NSName[] names = com.wm.lang.schema.SchemaRegistry.resolve(q.getNamespace());
	// resolve may give null; that counts as no schemas.
	for (int i = 0; names != null && i < names.length; i++) {
	    Object node = ns.getNode(names[i]);
	    if (node instanceof com.wm.lang.ns.NSSchema && ((com.wm.lang.ns.NSSchema)node).getComplexType(q.getNCName()) != null)
		return true;
	}
	return false;
    }

    /** @return the simple type q itself (not a reference), translating its definition if need be. */
    static SimpleType simpleType(QName q, ElementNode node, XSDWorkspace ws, String id)
	throws com.wm.lang.xml.WMDocumentException
    {
	// Unlike reference(), this returns the type itself. A built-in is shared, while a global
	// simple type is rebuilt on every call.
	SimpleType s = BuiltIns.current().get(q);
	if (s != null)
	    return s;
	Type t = (Type)ws.types.get(q);
	if (t != null && t.getAbstractionType() == ContentType.SIMPLE) {
	    // The definition is made current while it is built. popCurrent is in finally, so the stack
	    // stays balanced if build throws.
	    ws.pushCurrent(t.getDefinition());
	    try {
		return SimpleTypeExp.build(t.getDefinition(), ws, id);
	    } finally {
		ws.popCurrent();
	    }
	}
	// A first-pass type that is complex falls through to this lookup as well.
	s = DatatypeFactory.create(ws.ns, q);
	// The error is recorded and null is returned; the caller must cope with null.
	if (s == null)
	    ws.addError(id, String.valueOf(q), "XSDC-005", new LocalizedMessage(
		XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_BASE_TYPE_DEFINITION, null));
	return s;
    }
}
