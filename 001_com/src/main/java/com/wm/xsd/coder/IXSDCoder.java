package com.wm.xsd.coder;

import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.DatatypeRef;
import com.wm.lang.schema.datatypev2.WmUnion;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSAny;
import com.wm.xsd.component.XSAnyAttribute;
import com.wm.xsd.component.XSAttribute;
import com.wm.xsd.component.XSAttributeReference;
import com.wm.xsd.component.XSComplexContent;
import com.wm.xsd.component.XSComplexType;
import com.wm.xsd.component.XSContentType;
import com.wm.xsd.component.XSElement;
import com.wm.xsd.component.XSElementParticle;
import com.wm.xsd.component.XSImport;
import com.wm.xsd.component.XSSchema;
import com.wm.xsd.component.XSSimpleContent;
import com.wm.xsd.component.XSSimpleType;
import com.wm.xsd.component.XSTypeDefinition;
import com.wm.xsd.encoding.DatatypeV2Coder;
import com.wm.xsd.encoding.ElementCoder;
import com.wm.xsd.encoding.WmUnionV2Coder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

/**
 * Writes schemas as XML Schema text: each schema element with the namespace declarations, its
 * imports, types, elements and attributes; elements and simple types through their component
 * coders.
 */
public class IXSDCoder extends BaseComponentCoder
{
    /**
     * encode always binds these URIs to the prefixes xsd, soapenc and wsdl.
     */
    static final String XSD = "http://www.w3.org/2001/XMLSchema";
    static final String SOAP_ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";

    private int initialPadding;
    private boolean pretty;
    private StringBuffer out;
    private int depth;
    private IContext context;

    public void setInitialPadding(int padding)
    {
	initialPadding = padding;
    }

    public void setMakeItPretty(boolean pretty)
    {
	this.pretty = pretty;
    }

    public void encode(ByteArrayOutputStream stream, XSSchema[] schemata, Namespaces namespaces)
	throws IOException, XSDCoderException
    {
	// The fixed prefixes go into the caller's namespaces object, so every schema declares them,
	// and the caller's object keeps them after encode.
	namespaces.put(Name.create(XSD), "xsd");
	namespaces.put(Name.create(SOAP_ENC), "soapenc");
	namespaces.put(Name.create(WSDL), "wsdl");
	// All schemata go into one buffer, written as UTF-8 only after the last one, so a schema that
	// fails leaves the stream untouched.
	out = new StringBuffer();
	for (int i = 0; i < schemata.length; i++) {
	    // Each schema starts with an empty context stack.
	    context = new IContext(namespaces);
	    schema(schemata[i], namespaces);
	}
	stream.write(out.toString().getBytes("UTF8"));
    }

    private void line(String s)
    {
	// Pretty output puts each line on its own, indented by initialPadding plus two spaces per
	// depth. Padding 4 at depth 2 gives 8 spaces. Without it, the tags run together.
	if (pretty) {
	    out.append('\n');
	    for (int i = 0; i < initialPadding + 2 * depth; i++)
		out.append(' ');
	}
	out.append(s);
    }

    private void schema(XSSchema schema, Namespaces namespaces)
	throws XSDCoderException
    {
	context.push(schema);
	StringBuffer tag = new StringBuffer("<xsd:schema");
	if (schema.getTargetNamespace() != null)
	    tag.append(composeAttribute("targetNamespace", schema.getTargetNamespace()));
	// Every namespace in namespaces is declared on each schema element, used or not; a null URI is
	// skipped.
	for (Iterator it = namespaces.namespaces(); it.hasNext();) {
	    Name uri = (Name)it.next();
	    if (uri != null)
		tag.append(composeAttribute("xmlns:" + namespaces.getPrefix(uri), uri.toString()));
	}
	line(tag.append('>').toString());
	depth++;
	XSImport[] imports = schema.imports();
	// Imports are written before types, elements and attributes, since XML Schema wants them
	// first.
	for (int i = 0; i < imports.length; i++) {
	    StringBuffer imp = new StringBuffer("<xsd:import");
	    if (imports[i].getNamespace() != null)
		imp.append(composeAttribute("namespace", imports[i].getNamespace().toString()));
	    if (imports[i].getSchemaLocation() != null)
		imp.append(composeAttribute("schemaLocation", imports[i].getSchemaLocation()));
	    line(imp.append("/>").toString());
	}
	XSTypeDefinition[] types = schema.typeDefinitions();
	for (int i = 0; i < types.length; i++)
	    type(types[i]);
	XSElement[] elements = schema.elements();
	for (int i = 0; i < elements.length; i++)
	    element(elements[i]);
	XSAttribute[] attributes = schema.attributes();
	for (int i = 0; i < attributes.length; i++)
	    attribute(attributes[i]);
	depth--;
	line("</xsd:schema>");
	context.pop();
    }

    private void tags(ITags tags)
    {
	String[] t = tags.getTags();
	for (int i = 0; i < t.length; i++)
	    line(t[i]);
    }

    private void type(XSTypeDefinition type)
	throws XSDCoderException
    {
	if (type instanceof XSComplexType)
	    complexType((XSComplexType)type);
	else if (type instanceof XSSimpleType)
	    simpleType((XSSimpleType)type);
    }

    private void simpleType(XSSimpleType st)
	throws XSDCoderException
    {
	SimpleType t = st.getSimpleType();
	// A reference is followed once to the type it names; anything that is still not a Datatype
	// cannot be written.
	if (t instanceof DatatypeRef)
	    t = ((DatatypeRef)t).getTargetType();
	if (!(t instanceof Datatype))
	    throw new XSDCoderException("no definition for simple type " + st.getQName());
	context.push(st);
	Datatype d = (Datatype)t;
	// A datatype with an item type is written as an xsd:list, except a union, which goes through
	// WmUnionV2Coder.
	if (d.getItemType() != null && !(d instanceof WmUnion)) {
	    line("<xsd:simpleType" + (st.getQName() == null ? "" : composeAttribute("name", st.getQName().getNCName())) + ">");
	    QName item = d.getItemType().getQName();
	    line("  <xsd:list" + (item == null ? "" : composeAttribute("itemType", composeQName(item, context))) + "/>");
	    line("</xsd:simpleType>");
	    // This pop matches the push of st; the list branch pushes nothing else.
	    context.pop();
	    return;
	}
	IComponentCoder coder = d instanceof WmUnion ? (IComponentCoder)new WmUnionV2Coder() : new DatatypeV2Coder();
	// Both st and d are on the stack while the coder runs, so previousComponent gives st; both are
	// popped at the end.
	context.push(d);
	tags(coder.createStartTags(d, context));
	depth++;
	// A union gets no facets.
	if (!(d instanceof WmUnion))
	    facets(d);
	depth--;
	tags(coder.createEndTags(d, context));
	context.pop();
	context.pop();
    }

    private void facets(Datatype d)
    {
	String[] names = d.getFacetNames();
	// The facet names are sorted, so the output order does not depend on the order the datatype
	// gives them in.
	java.util.Arrays.sort(names);
	for (int i = 0; i < names.length; i++) {
	    Object v = d.getFacet(names[i]);
	    // A String[] facet value gives one element per entry; null entries are left out.
	    Object[] values = v instanceof String[] ? (Object[])v : new Object[] { v };
	    for (int j = 0; j < values.length; j++)
		if (values[j] != null)
		    line("<xsd:" + names[i] + composeAttribute("value", values[j].toString()) + "/>");
	}
    }

    private void complexType(XSComplexType ct)
	throws XSDCoderException
    {
	context.push(ct);
	XSContentType content = ct.getContentType();
	StringBuffer tag = new StringBuffer("<xsd:complexType");
	if (ct.getQName() != null)
	    tag.append(composeAttribute("name", ct.getQName().getNCName()));
	// mixed is written only for mixed complex content.
	if (content instanceof XSComplexContent && ((XSComplexContent)content).isMixed())
	    tag.append(composeAttribute("mixed", "true"));
	line(tag.append('>').toString());
	depth++;
	// A SOAP array is written as a restriction of its base type that holds only the attributes.
	if (ct.isSoapArrayType()) {
	    line("<xsd:complexContent>");
	    line("  <xsd:restriction" + composeAttribute("base", composeQName(ct.getBaseTypeName(), context)) + ">");
	    // The restriction line carries two extra spaces of its own, so the attributes go two
	    // levels deeper to sit inside it.
	    depth += 2;
	    attributes(content);
	    depth -= 2;
	    line("  </xsd:restriction>");
	    line("</xsd:complexContent>");
	} else if (content instanceof XSSimpleContent) {
	    XSSimpleType st = ((XSSimpleContent)content).getSimpleType();
	    line("<xsd:simpleContent>");
	    // The base is the simple type's own name, else its nearest named base, else xsd:string
	    // (see baseOf).
	    line("  <xsd:extension" + composeAttribute("base", composeQName(baseOf(st), context)) + ">");
	    depth += 2;
	    attributes(content);
	    depth -= 2;
	    line("  </xsd:extension>");
	    line("</xsd:simpleContent>");
	} else if (content instanceof XSComplexContent) {
	    XSElementParticle[] p = ((XSComplexContent)content).getSequence().getParticles();
	    line("<xsd:sequence>");
	    depth++;
	    for (int i = 0; i < p.length; i++) {
		// The particle is pushed so that occurs() in element finds it as the previous component
		// and writes its minOccurs and maxOccurs.
		context.push(p[i]);
		element(p[i].getElementDeclaration());
		context.pop();
	    }
	    depth--;
	    line("</xsd:sequence>");
	    // The attributes follow the sequence.
	    attributes(content);
	}
	depth--;
	line("</xsd:complexType>");
	context.pop();
    }

    /** @return the named type text of st is of: its own name, else its nearest named base. */
    private static QName baseOf(XSSimpleType st)
    {
	SimpleType t = st.getSimpleType();
	if (t.getQName() != null)
	    return t.getQName();
	if (t instanceof Datatype && ((Datatype)t).getBaseName() != null)
	    return ((Datatype)t).getBaseName();
	// A type with no name and no named base is written as xsd:string.
	return QName.create(XSD, "string");
    }

    private void attributes(XSContentType content)
	throws XSDCoderException
    {
	if (content == null)
	    return;
	XSAttribute[] a = content.getAttributeDeclarations();
	for (int i = 0; i < a.length; i++)
	    attribute(a[i]);
    }

    private String occurs()
    {
	// Only an element directly inside a particle gets occurrence attributes; top-level elements
	// get none.
	Object p = context.previousComponent();
	if (!(p instanceof XSElementParticle))
	    return "";
	XSElementParticle ep = (XSElementParticle)p;
	// A value of 1 is the XML Schema default and is left out; a negative maxOccurs means
	// unbounded. Min 0 with max -1 gives minOccurs="0" maxOccurs="unbounded".
	return (ep.getMinOccurs() != 1 ? composeAttribute("minOccurs", String.valueOf(ep.getMinOccurs())) : "")
	    + (ep.getMaxOccurs() != 1 ? composeAttribute("maxOccurs", ep.getMaxOccurs() < 0 ? "unbounded" : String.valueOf(ep.getMaxOccurs())) : "");
    }

    private void element(XSElement e)
	throws XSDCoderException
    {
	context.push(e);
	// The finally pops e on every return and exception, so pushes and pops stay paired.
	try {
	    if (e instanceof XSAny) {
		line("<xsd:any" + composeAttribute("namespace", ((XSAny)e).getWildcard().getNamespace())
		     + composeAttribute("processContents", ((XSAny)e).getWildcard().getProcessContents()) + occurs() + "/>");
		return;
	    }
	    if (e.isReference()) {
		line("<xsd:element" + composeAttribute("ref", composeQName(e.getQName(), context)) + occurs() + "/>");
		return;
	    }
	    ITags start = new ElementCoder().createStartTags(e, context);
	    tags(start);
	    // A self-closed start tag has no content and no end tags.
	    if (start.isEmptyTag())
		return;
	    depth++;
	    // The element's own type is written nested inside it.
	    if (e.getTypeDefinition() != null)
		type(e.getTypeDefinition());
	    depth--;
	    tags(new ElementCoder().createEndTags(e, context));
	} finally {
	    context.pop();
	}
    }

    private void attribute(XSAttribute a)
	throws XSDCoderException
    {
	if (a instanceof XSAnyAttribute) {
	    line("<xsd:anyAttribute" + composeAttribute("namespace", ((XSAnyAttribute)a).getWildcard().getNamespace())
		 + composeAttribute("processContents", ((XSAnyAttribute)a).getWildcard().getProcessContents()) + "/>");
	    return;
	}
	if (a.isReference()) {
	    // Only an XSAttributeReference can carry a wsdl:arrayType.
	    QName at = a instanceof XSAttributeReference ? ((XSAttributeReference)a).getArrayTypeValue() : null;
	    line("<xsd:attribute" + composeAttribute("ref", composeQName(a.getQName(), context))
		 + (at == null ? "" : composeAttribute("wsdl:arrayType", composeQName(at, context))) + "/>");
	    return;
	}
	XSTypeDefinition t = a.getTypeDefinition();
	String name = composeAttribute("name", a.getScope() == 0 ? a.getQName().getNCName() : a.getQName().getNCName());
	// A named type is referred to with type=; an anonymous one is written nested inside the
	// attribute.
	if (t != null && t.getQName() != null) {
	    line("<xsd:attribute" + name + composeAttribute("type", composeQName(t.getQName(), context)) + "/>");
	    return;
	}
	line("<xsd:attribute" + name + ">");
	depth++;
	if (t != null)
	    type(t);
	depth--;
	line("</xsd:attribute>");
    }
}
