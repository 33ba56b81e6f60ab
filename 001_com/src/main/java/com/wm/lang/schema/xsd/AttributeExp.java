package com.wm.lang.schema.xsd;

import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * attribute: a global declaration goes into the schema, a local one (or a use of a global one)
 * among the attributes of the type around it. soapenc:arrayType used with a wsdl:arrayType keeps
 * the latter as its default.
 */
public class AttributeExp extends Expression
{
    static final String SOAP_ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    static final Name WSDL_ARRAY_TYPE_NS = Name.create("http://schemas.xmlsoap.org/wsdl/");
    static final Name ARRAY_TYPE = Name.create("arrayType");

    public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier)
    {
	String name = node.getAttributeValue(null, NAME);
	// Records the name qualified by the current target namespace.
	if (name != null)
	    workspace.attributeNames.add(QName.create(workspace.getCurrentTargetNamespace(), name));
    }

    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String id)
	throws WMDocumentException
    {
	boolean global = parentSpace == null;
	String use = node.getAttributeValue(null, USE);
	// A prohibited use produces nothing, so the attribute is simply absent from the type.
	if ("prohibited".equals(use))
	    return;
	String def = node.getAttributeValue(null, DEFAULT), fixed = node.getAttributeValue(null, FIXED);
	// The error is reported, but translation goes on and both values are set below.
	if (def != null && fixed != null)
	    workspace.addError(id, getSource(node), "XSDC-011", new LocalizedMessage(
		XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_DEFAULT_FIXED_CANNOT_COEXIST, null));
	WmAttribute a;
	String ref = node.getAttributeValue(null, REF);
	// ref counts only on a local use. A global declaration is always taken by its name.
	if (ref != null && !global) {
	    QName q = computeQName(ref, node, workspace, id);
	    ElementNode decl = globalDeclaration(q, workspace);
	    a = new WmAttribute(q.getNCName());
	    a.setNamespaceURI(q.getNamespace());
	    if (decl != null) {
		// The declaration is made current while its type is read, so prefixes resolve in its own
		// schema.
		workspace.pushCurrent(decl);
		try {
		    a.setType(type(decl, workspace, id));
		    a.setDefaultValue(decl.getAttributeValue(null, DEFAULT));
		    a.setFixedValue(decl.getAttributeValue(null, FIXED));
		} finally {
		    workspace.popCurrent();
		}
	    } else if (SOAP_ENC.equals(q.getNamespace()) || BuiltIns.XSD.equals(q.getNamespace())) {
		a.setType(BuiltIns.current().get(QName.create(BuiltIns.XSD, "string")));
	    } else {
		workspace.addError(id, getSource(node), "XSDC-008", new LocalizedMessage(
		    XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_DECLARATION, null));
	    }
	    // The wsdl:arrayType becomes the default, but a default written on the use itself still
	    // replaces it below.
	    String arrayType = node.getAttributeValue(WSDL_ARRAY_TYPE_NS, ARRAY_TYPE);
	    if (arrayType != null && SOAP_ENC.equals(q.getNamespace()) && "arrayType".equals(q.getNCName())) {
		a.setDefaultValue(arrayType);
		a.setUseWsdlArrayType(true);
	    }
	} else {
	    String name = node.getAttributeValue(null, NAME);
	    String form = node.getAttributeValue(null, FORM);
	    // Global declarations are always qualified. Local ones follow form, and without form the
	    // schema's attribute form default.
	    boolean qualified = global || "qualified".equals(form)
		|| (form == null && workspace.getCurrentAttributeFormDefaultQualified());
	    a = new WmAttribute(name);
	    a.setNamespaceURI(qualified ? workspace.getCurrentTargetNamespace() : null);
	    a.setType(type(node, workspace, id));
	}
	// Values written on the use override those of the referenced declaration.
	if (def != null)
	    a.setDefaultValue(def);
	if (fixed != null)
	    a.setFixedValue(fixed);
	// Set even when null.
	a.setUse(use);
	if (global) {
	    try {
		// A TNSException from put is reported with its details, and the attribute is then dropped.
		workspace.cSchema.put(a);
	    } catch (TNSException x) {
		workspace.addError(id, getSource(node), "XSDC-002", new LocalizedMessage(
		    XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DECL_IN_ANOTHER_SCHEMA, null, x.getDetails()));
	    }
	} else {
	    parentSpace.attributes.addElement(a);
	}
    }

    private ContentType type(ElementNode node, XSDWorkspace workspace, String id)
	throws WMDocumentException
    {
	String type = node.getAttributeValue(null, TYPE);
	// A named type goes through TypeRefs, otherwise the inline simple type is used. With neither,
	// the type is anySimpleType.
	if (type != null)
	    return TypeRefs.reference(computeQName(type, node, workspace, id), node, workspace, id);
	com.wm.lang.schema.SimpleType t = SimpleTypeExp.child(node, workspace, id);
	return t != null ? t : BuiltIns.current().get(QName.create(BuiltIns.XSD, "anySimpleType"));
    }

    /** @return the global attribute declaration named q in the schemas compiled, or null. */
    static ElementNode globalDeclaration(QName q, XSDWorkspace workspace)
	throws WMDocumentException
    {
	// Searches only top-level attribute children of schemas whose target namespace equals q's,
	// both null counting as equal. The first match wins.
	for (int i = 0; workspace.siss != null && i < workspace.siss.length; i++) {
	    SchemaInfoset sis = workspace.siss[i];
	    String tns = sis.getTargetNamespace();
	    if (!(tns == null ? q.getNamespace() == null : tns.equals(q.getNamespace())))
		continue;
	    for (Node n = sis.getSchema().getFirstChildWm(); n != null; n = n.getNextSiblingWm())
		if (n instanceof ElementNode && "attribute".equals(n.getLocalName())
		    && q.getNCName().equals(((ElementNode)n).getAttributeValue(null, NAME)))
		    return (ElementNode)n;
	}
	return null;
    }
}
