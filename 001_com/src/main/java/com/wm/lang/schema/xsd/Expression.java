package com.wm.lang.schema.xsd;

import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.Vector;

/**
 * The translation of one kind of schema element. The three passes of the compiler (symbolize,
 * prepare, translate) by default hand each child element to the expression of its kind.
 */
public class Expression
{
    public static final Name NAME = Name.create("name");
    public static final Name TYPE = Name.create("type");
    public static final Name REF = Name.create("ref");
    public static final Name BASE = Name.create("base");
    public static final Name ABSTRACT = Name.create("abstract");
    public static final Name FIXED = Name.create("fixed");
    public static final Name DEFAULT = Name.create("default");
    public static final Name FORM = Name.create("form");
    public static final Name NILLABLE = Name.create("nillable");
    public static final Name MIXED = Name.create("mixed");
    public static final Name USE = Name.create("use");
    public static final Name MIN_OCCURS = Name.create("minOccurs");
    public static final Name MAX_OCCURS = Name.create("maxOccurs");
    public static final Name VALUE = Name.create("value");
    public static final Name NAMESPACE = Name.create("namespace");
    public static final Name PROCESS_CONTENTS = Name.create("processContents");
    public static final Name SUBSTITUTION_GROUP = Name.create("substitutionGroup");
    /** the name the attribute wildcard has among the attribute declarations */
    public static final String ANY_ATTRIBUTE = com.wm.lang.schema.AnyAttribute.NAME;
    /** anyType in the XML Schema namespaces */
    public static final HashSet ANY_TYPE_NAMES = new HashSet();
    static {
	// anyType is recognized under all three XML Schema namespaces.
	for (int i = 0; i < BuiltIns.OLD.length; i++)
	    ANY_TYPE_NAMES.add(QName.create(BuiltIns.OLD[i], "anyType"));
	ANY_TYPE_NAMES.add(QName.create(BuiltIns.XSD, "anyType"));
    }

    String baseIdentifier = "";

    public void setBaseIdentifier(String baseIdentifier)
    {
	this.baseIdentifier = baseIdentifier;
    }

    /**
     * The default passes descend into element children only and give every child the same space,
     * so children add to their parent's space.
     */
    public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier)
	throws WMDocumentException
    {
	for (Node n = node.getFirstChildWm(); n != null; n = n.getNextSiblingWm())
	    if (n instanceof ElementNode)
		XSDCompiler.SLAVE.symbolize((ElementNode)n, workspace, baseIdentifier);
    }

    public void prepare(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
	throws WMDocumentException
    {
	for (Node n = node.getFirstChildWm(); n != null; n = n.getNextSiblingWm())
	    if (n instanceof ElementNode)
		XSDCompiler.SLAVE.prepare((ElementNode)n, workspace, parentSpace, baseIdentifier);
    }

    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
	throws WMDocumentException
    {
	for (Node n = node.getFirstChildWm(); n != null; n = n.getNextSiblingWm())
	    if (n instanceof ElementNode)
		XSDCompiler.SLAVE.translate((ElementNode)n, workspace, parentSpace, baseIdentifier);
    }

    /** @return how a construct is named in messages: its kind, and its name when it has one. */
    protected String createIdentifier(ElementNode node)
    {
	String name = node.getAttributeValue(null, NAME);
	String kind = node.getLocalNameWm().toString();
	// For example element[@name="a"], or just sequence when there is no name.
	return name == null ? kind : kind + "[@name=\"" + name + "\"]";
    }

    /** @return the markup of the node's start tag, to show where an error is. */
    public String getSource(ElementNode node)
    {
	if (node == null)
	    return "";
	StringBuffer sb = new StringBuffer();
	try {
	    node.appendGeneratedMarkup(sb);
	} catch (WMDocumentException x) {
	    // When markup cannot be generated, toString stands in.
	    return node.toString();
	}
	// The markup is cut after the first '>', keeping only the start tag, e.g. <element name="a"
	// type="b">.
	int end = sb.indexOf(">");
	return end < 0 ? sb.toString() : sb.substring(0, end + 1);
    }

    public boolean retrieveMixed(ElementNode node)
    {
	return "true".equals(node.getAttributeValue(null, MIXED));
    }

    /**
     * @return the QName a QName-valued attribute (ref) of node stands for; an unprefixed name is
     *         in the default namespace in scope, or in none
     */
    public static QName computeQName(String ref, ElementNode node, XSDWorkspace workspace, String baseIdentifier)
	throws WMDocumentException
    {
	if (ref == null)
	    return null;
	// QName attribute values may carry surrounding whitespace.
	ref = ref.trim();
	int colon = ref.indexOf(':');
	Name prefix = colon < 0 ? null : Name.create(ref.substring(0, colon));
	// A null prefix looks up the default namespace declaration in scope.
	NamespaceDecl decl = node.lookUpInScopeNSDeclByPrefix(prefix);
	// An undeclared prefix is both recorded and thrown, so the caller's translation stops. An
	// unprefixed name with no default declaration is in no namespace.
	if (decl == null && prefix != null) {
	    workspace.addError(baseIdentifier, ref, "XSDC-001", new LocalizedMessage(
		XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_UNABLE_TO_RESOLVE_QNAME, null));
	    throw new WMDocumentException("undeclared prefix in " + ref);
	}
	Name uri = decl == null ? null : decl.getUri();
	// The URIs are compared by reference, so this holds only when getUri returns that same Name
	// object. A match is treated as no namespace.
	if (uri != null && uri == com.wm.lang.schema.W3CNamespaces.WEBM_DEFAULT_NAMESPACE)
	    uri = null;
	// When there is no colon, colon is -1 and the whole ref is the local name: "xs:string" and
	// "string" both give string.
	return QName.create(uri, Name.create(ref.substring(colon + 1)));
    }

    /** @return the index of the attribute declaration named name in attributes, or -1. */
    protected int lookup(Vector attributes, String name)
    {
	// Only the first declaration with that name is found.
	for (int i = 0; i < attributes.size(); i++)
	    if (name.equals(((WmAttribute)attributes.elementAt(i)).getName()))
		return i;
	return -1;
    }

    protected void copy(Vector from, Vector to)
    {
	for (int i = 0; i < from.size(); i++)
	    to.addElement(from.elementAt(i));
    }

    protected void copy(HashSet from, HashSet to)
    {
	to.addAll(from);
    }

    /**
     * A missing or unparsable value gives 1, and "unbounded" gives -1; " 3 " gives 3.
     */
    static int occurs(ElementNode node, Name attr)
    {
	String v = node.getAttributeValue(null, attr);
	if (v == null)
	    return 1;
	v = v.trim();
	if (v.equals("unbounded"))
	    return -1;
	try {
	    return Integer.parseInt(v);
	} catch (NumberFormatException x) {
	    return 1;
	}
    }
}
