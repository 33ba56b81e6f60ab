package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.DatatypeRef;
import com.wm.lang.schema.datatypev2.WmUnion;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * Makes simple types: from their data, as references to named types, or derived from others.
 */
public class DatatypeFactory
{
    /** @return the simple type named name: a built-in one or one of a schema of ns. */
    public static SimpleType create(Namespace ns, QName name)
    {
	return resolve(ns, name, null, null);
    }

    /** @return the simple type the data describes. */
    public static SimpleType create(Namespace ns, IData data)
    {
	IDataCursor c = data.getCursor();
	// A reference key wins over union members. With neither key present, a plain Datatype is
	// built.
	boolean ref = c.first(DatatypeRef.KEY_REF);
	boolean union = c.first(WmUnion.KEY_MEMBERS);
	c.destroy();
	SimpleType t = ref ? (SimpleType)new DatatypeRef((QName)null) : union ? new WmUnion() : new Datatype();
	t.setFromData(data);
	// The reference read from data has no namespace. It is rebuilt against ns with the same target
	// name and owner.
	if (t instanceof DatatypeRef && ns != null)
	    return new DatatypeRef(ns, ((DatatypeRef)t).getTargetName(), ((DatatypeRef)t).getTargetOwnerNSName());
	return t;
    }

    public static SimpleType create(Namespace ns, Values values)
    {
	return create(ns, (IData)values);
    }

    /** @return a reference to the type named name, made in a document of namespace nsuri. */
    public static SimpleType createReference(Name nsuri, QName name)
    {
	// nsuri is not used. The reference carries only the name.
	return new DatatypeRef(name);
    }

    /** @return a reference to the type named name of the schema node owner. */
    public static SimpleType createReference(Namespace ns, QName name, NSName owner)
    {
	return new DatatypeRef(ns, name, owner);
    }

    /** @return a new anonymous type with the facets of type, to be narrowed further. */
    public static SimpleType deriveFrom(SimpleType type)
    {
	// A reference is followed to its target. Anything that is not a Datatype afterwards, a union
	// for example, gives null.
	SimpleType t = type instanceof DatatypeRef ? ((DatatypeRef)type).getTargetType() : type;
	if (!(t instanceof Datatype))
	    return null;
	return ((Datatype)t).derive(null, null);
    }

    public static QName getTargetName(SimpleType type)
    {
	return type instanceof DatatypeRef ? ((DatatypeRef)type).getTargetName() : type.getQName();
    }

    public static NSName getTargetOwnerNSName(SimpleType type)
    {
	if (type instanceof DatatypeRef)
	    return ((DatatypeRef)type).getTargetOwnerNSName();
	return type.getOwner() == null ? null : type.getOwner().getNSName();
    }

    /**
     * Finds the simple type named name: among the built-in types, in the schema node owner, in
     * the schema from, then in the schemas registered for its namespace.
     */
    public static SimpleType resolve(Namespace ns, QName name, NSName owner, NSSchema from)
    {
	if (name == null)
	    return null;
	// Built-in types are checked first, so a schema type cannot shadow a built-in name.
	SimpleType t = BuiltIns.current().get(name);
	if (t != null)
	    return t;
	// from is searched only when its target namespace equals the name's; two nulls count as equal.
	if (from != null && sameNS(from.getTargetNamespace(), name.getNamespace())) {
	    t = from.getSimpleType(name.getNCName());
	    if (t != null)
		return t;
	}
	// Without ns, the lookup stops after the built-ins and from.
	if (ns == null)
	    return null;
	if (owner != null) {
	    NSNode node = ns.getNode(owner);
	    if (node instanceof NSSchema && (t = ((NSSchema)node).getSimpleType(name.getNCName())) != null)
		return t;
	}
	// The registry is consulted only for names with a namespace. The first schema holding the type
	// wins.
	NSName[] names = name.getNamespace() == null ? null : SchemaRegistry.resolve(name.getNamespace());
	for (int i = 0; names != null && i < names.length; i++) {
	    NSNode node = ns.getNode(names[i]);
	    if (node instanceof NSSchema && (t = ((NSSchema)node).getSimpleType(name.getNCName())) != null)
		return t;
	}
	return null;
    }

    public static boolean sameNS(String a, String b)
    {
	// Null-safe equality.
	return a == null ? b == null : a.equals(b);
    }
}
