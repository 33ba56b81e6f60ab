package com.wm.lang.schema.xsd;

import com.wm.lang.schema.xsd.cr.ComplexTypeExp;
import com.wm.lang.schema.xsd.cr.ExtensionExp;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

import java.util.Hashtable;

/**
 * The expressions of the schema elements, by local name; elements of other namespaces (and
 * annotations) are passed over.
 */
public class Expressions
{
    private final Hashtable table = new Hashtable();
    /**
     * NONE does nothing and does not descend, so the children of unknown, foreign or annotation
     * elements are never reached.
     */
    private static final Expression NONE = new Expression() {
	public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier) { }
	public void prepare(ElementNode node, XSDWorkspace workspace, Space space, String baseIdentifier) { }
	public void translate(ElementNode node, XSDWorkspace workspace, Space space, String baseIdentifier) { }
    };

    /**
     * Each call builds a fresh table with its own expression instances.
     */
    public static Expressions create()
    {
	Expressions e = new Expressions();
	e.table.put("schema", new SchemaExp());
	e.table.put("element", new ElementExp());
	e.table.put("attribute", new AttributeExp());
	e.table.put("complexType", new ComplexTypeExp());
	e.table.put("simpleType", new SimpleTypeExp());
	e.table.put("restriction", new RestrictionExp());
	e.table.put("extension", new ExtensionExp());
	e.table.put("list", new SimpleTypeExp.ListExp());
	e.table.put("union", new SimpleTypeExp.UnionExp());
	e.table.put("sequence", new CompositorExp(com.wm.lang.schema.Model.SEQUENCE));
	e.table.put("choice", new CompositorExp(com.wm.lang.schema.Model.CHOICE));
	e.table.put("all", new CompositorExp(com.wm.lang.schema.Model.ALL));
	e.table.put("group", new GroupExp());
	e.table.put("attributeGroup", new AttributeGroupExp());
	e.table.put("any", new AnyExp());
	// any and anyAttribute share one AnyExp instance.
	e.table.put("anyAttribute", new AnyExp());
	// mixed="true" marks the space before its children are translated. An absent or false mixed
	// leaves the space's flag as it was.
	e.table.put("complexContent", new Expression() {
	    public void translate(ElementNode node, XSDWorkspace ws, Space space, String id) throws WMDocumentException {
		if (retrieveMixed(node))
		    space.mixed = true;
		super.translate(node, ws, space, id);
	    }
	});
	// simpleContent only hands its children on.
	e.table.put("simpleContent", new Expression());
	return e;
    }

    Expression get(ElementNode node)
    {
	String uri = node.getNamespaceURI();
	// Matching on the "XMLSchema" ending sends the 2001, 1999 and 2000/10 namespaces to the same
	// table. An element with no namespace gets NONE.
	if (uri == null || !uri.endsWith("XMLSchema"))
	    return NONE;
	Expression e = (Expression)table.get(node.getLocalNameWm().toString());
	return e == null ? NONE : e;
    }

    public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier)
	throws WMDocumentException
    {
	get(node).symbolize(node, workspace, baseIdentifier);
    }

    public void prepare(ElementNode node, XSDWorkspace workspace, Space space, String baseIdentifier)
	throws WMDocumentException
    {
	get(node).prepare(node, workspace, space, baseIdentifier);
    }

    public void translate(ElementNode node, XSDWorkspace workspace, Space space, String baseIdentifier)
	throws WMDocumentException
    {
	get(node).translate(node, workspace, space, baseIdentifier);
    }
}
