package com.wm.lang.schema;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.datatypev2.DatatypeRef;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Helpers of the schema layer: instance attributes of elements, field settings from schema
 * facts, and finding named components.
 */
public class Util
{
    /**
     * Tried in this order, and the first namespace holding the attribute wins.
     */
    static final String[] XSI = { "http://www.w3.org/2001/XMLSchema-instance",
	"http://www.w3.org/2000/10/XMLSchema-instance", "http://www.w3.org/1999/XMLSchema-instance" };
    static final String[] XSD = { "http://www.w3.org/2001/XMLSchema",
	"http://www.w3.org/2000/10/XMLSchema", "http://www.w3.org/1999/XMLSchema" };

    private static ComplexType anyType;

    /** @return the value of the node's xsi:type attribute, or null. */
    public static String retrieveXSIType(ElementNodeBase node)
    {
	return xsi(node, "type");
    }

    /** @return the value of the node's xsi:nil (xsi:null in the drafts) attribute, or null. */
    public static String retrieveXSINil(ElementNodeBase node)
    {
	String nil = xsi(node, "nil");
	// xsi:null is read only when there is no xsi:nil.
	return nil != null ? nil : xsi(node, "null");
    }

    private static String xsi(ElementNodeBase node, String local)
    {
	// Only an ElementNode has attributes to read here. Any other node gives null.
	if (!(node instanceof ElementNode))
	    return null;
	for (int i = 0; i < XSI.length; i++) {
	    String v = ((ElementNode)node).getAttributeValue(Name.create(XSI[i]), Name.create(local));
	    if (v != null)
		return v.trim();
	}
	return null;
    }

    public static void setXmlNamespace(NSField field, Name namespace)
    {
	if (field != null && namespace != null)
	    field.setXmlNamespace(namespace);
    }

    /** @return the number of [...] groups of a SOAP array type such as "xsd:string[][]". */
    public static int getDimensions(String arrayType)
    {
	int dims = 0;
	// Counts every '[' and steps past each one: "xsd:string[][]" gives 2, "xsd:int" gives 0, and
	// null gives 0.
	for (int i = 0; arrayType != null && (i = arrayType.indexOf('[', i)) >= 0; i++)
	    dims++;
	return dims;
    }

    /** Sets the field's dimension from a SOAP array type (a table past two dimensions). */
    public static void setDimensions(NSField field, String arrayType)
    {
	if (field != null && arrayType != null)
	    field.setDimensions(Math.min(getDimensions(arrayType), NSField.DIM_TABLE));
    }

    public static void setSchemaTypeName(NSField field, QName name)
    {
	if (field != null)
	    field.setSchemaTypeName(name);
    }

    /** @return the type with references followed, or null for an undefined one. */
    public static ContentType resolve(ContentType t)
    {
	if (t instanceof DatatypeRef)
	    return ((DatatypeRef)t).getTargetType();
	if (t instanceof WmComplexTypeRef)
	    return ((WmComplexTypeRef)t).getTarget();
	return t;
    }

    static boolean isAnyType(QName name)
    {
	// Matches the local name anyType in any of the three XML Schema namespaces listed in XSD.
	if (name == null || !"anyType".equals(name.getNCName()))
	    return false;
	for (int i = 0; i < XSD.length; i++)
	    if (XSD[i].equals(name.getNamespace()))
		return true;
	return false;
    }

    /** The ur-type: any attributes and any content, mixed. */
    public static synchronized ComplexType anyType()
    {
	if (anyType == null) {
	    WmComplexType t = new WmComplexType("anyType");
	    t.setTargetNamespace(XSD[0]);
	    // Lax wildcard content inside a mixed model, plus a lax attribute wildcard.
	    Any any = (Any)Model.create(0, -1, Model.ANY);
	    any.setProcessContents(Any.LAX);
	    ComplexModel mixed = (ComplexModel)Model.create(Model.MIXED);
	    mixed.addModel(any);
	    t.setModel(mixed);
	    AnyAttribute attr = new AnyAttribute();
	    attr.getModel().setProcessContents(Any.LAX);
	    t.addAttribute(attr);
	    // Published only once it is fully built.
	    anyType = t;
	}
	return anyType;
    }

    /** @return the complex type named name, from schemas, the owner or the registry. */
    public static ComplexType findComplexType(QName name, Schema[] schemas, NSSchema owner)
    {
	if (isAnyType(name))
	    return anyType();
	Object t = find(name, schemas, owner, Schema.COMPLEX_TYPE_DEF);
	return t instanceof ComplexType ? (ComplexType)t : null;
    }

    /** @return the global element named name, from schemas, the owner or the registry. */
    public static WmElement findElement(QName name, Schema[] schemas, NSSchema owner)
    {
	Object e = find(name, schemas, owner, Schema.ELEMENT_DECL);
	return e instanceof WmElement ? (WmElement)e : null;
    }

    /**
     * Looks first in the given schemas, then in the owner, then in the registry's schemas for the
     * name's namespace. The first hit wins.
     */
    private static Object find(QName name, Schema[] schemas, NSSchema owner, int kind)
    {
	if (name == null)
	    return null;
	for (int i = 0; schemas != null && i < schemas.length; i++) {
	    Object o = get(schemas[i], name, kind);
	    if (o != null)
		return o;
	}
	if (owner != null) {
	    Object o = get(owner, name, kind);
	    if (o != null)
		return o;
	}
	Namespace ns = owner == null ? null : owner.getNamespace();
	// The registry is consulted only when the owner has a Namespace and the name has a namespace.
	NSName[] names = (ns == null || name.getNamespace() == null) ? null : SchemaRegistry.resolve(name.getNamespace());
	for (int i = 0; names != null && i < names.length; i++) {
	    NSNode node = ns.getNode(names[i]);
	    if (node instanceof Schema) {
		Object o = get((Schema)node, name, kind);
		if (o != null)
		    return o;
	    }
	}
	return null;
    }

    private static Object get(Schema s, QName name, int kind)
    {
	// A schema whose target namespace differs from the name's is skipped.
	if (!DatatypeFactory.sameNS(s.getTargetNamespace(), name.getNamespace()))
	    return null;
	// Any kind other than ELEMENT_DECL looks up a complex type.
	return kind == Schema.ELEMENT_DECL ? (Object)s.getElement(name.getNCName()) : s.getComplexType(name.getNCName());
    }
}
