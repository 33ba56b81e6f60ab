package com.wm.lang.schema.xsd;

import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.WmUnion;
import com.wm.lang.schema.xsd.cr.TypeExp;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A simple type definition: a restriction, list or union of other simple types.
 */
public class SimpleTypeExp extends TypeExp
{
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
	throws WMDocumentException
    {
	// The type is built before the name is looked at, so errors in its children are reported even
	// for types that are later dropped.
	SimpleType t = build(node, workspace, createIdentifier(node));
	if (t == null)
	    return;
	String name = node.getAttributeValue(null, NAME);
	// A definition nested in another construct goes to parentSpace even when it has a name. An
	// anonymous one with no parentSpace is built and then dropped.
	if (name == null || parentSpace != null) {
	    if (parentSpace != null)
		parentSpace.put(t);
	    return;
	}
	try {
	    // Only a named global definition reaches the schema. A clash with another schema is
	    // recorded as XSDC-002 and translation goes on.
	    workspace.cSchema.put(t);
	} catch (TNSException x) {
	    workspace.addError(createIdentifier(node), getSource(node), "XSDC-002", new LocalizedMessage(
		XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_IN_ANOTHER_SCHEMA, null, x.getDetails()));
	}
    }

    /** @return the type the definition node describes, named as it is. */
    static SimpleType build(ElementNode node, XSDWorkspace workspace, String id)
	throws WMDocumentException
    {
	Space local = new Space();
	// The workspace state covers only the translation of the children. It is reset in finally, so
	// a failing child does not leave it set.
	workspace.setState(State.CREATING_SIMPLETYPE);
	try {
	    for (Node n = node.getFirstChildWm(); n != null; n = n.getNextSiblingWm())
		if (n instanceof ElementNode)
		    XSDCompiler.SLAVE.translate((ElementNode)n, workspace, local, id);
	} finally {
	    workspace.reset();
	}
	// Each child puts its type into local, and Space.put ignores null, so the last child that
	// produced a type wins. With none, XSDC-004 is recorded and null is returned.
	SimpleType t = (SimpleType)local.getType();
	if (t == null) {
	    workspace.addError(id, node.toString(), "XSDC-004", new LocalizedMessage(
		XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_INVALID_SYNTAX, null));
	    return null;
	}
	String name = node.getAttributeValue(null, NAME);
	// Only a named definition gets a name and the current target namespace; an anonymous type
	// stays unnamed.
	if (name != null) {
	    t.setName(name);
	    t.setTargetNamespace(workspace.getCurrentTargetNamespace());
	}
	return t;
    }

    /** An anonymous simple type among the children of node, translated; or null. */
    static SimpleType child(ElementNode node, XSDWorkspace workspace, String id)
	throws WMDocumentException
    {
	// Only the first simpleType child counts; later ones are ignored.
	for (Node n = node.getFirstChildWm(); n != null; n = n.getNextSiblingWm())
	    if (n instanceof ElementNode && "simpleType".equals(n.getLocalName()))
		return build((ElementNode)n, workspace, id);
	return null;
    }

    /**
     * list: the items are of itemType, or of the simple type given inside.
     */
    static class ListExp extends Expression
    {
	public void translate(ElementNode node, XSDWorkspace workspace, Space space, String id)
	    throws WMDocumentException
	{
	    String itemType = node.getAttributeValue(null, com.wm.util.Name.create("itemType"));
	    // An itemType attribute wins over an inline simpleType. With neither, item is null.
	    SimpleType item = itemType != null
		? TypeRefs.simpleType(computeQName(itemType, node, workspace, id), node, workspace, id)
		: child(node, workspace, id);
	    // An unresolved item type puts nothing, so the space keeps whatever type it had.
	    if (item != null)
		space.put(Datatype.createList(null, null, item));
	}
    }

    /**
     * union: a value of one of memberTypes or of the simple types given inside.
     */
    static class UnionExp extends Expression
    {
	public void translate(ElementNode node, XSDWorkspace workspace, Space space, String id)
	    throws WMDocumentException
	{
	    Vector members = new Vector();
	    String memberTypes = node.getAttributeValue(null, com.wm.util.Name.create("memberTypes"));
	    // memberTypes is a whitespace-separated list, and a missing attribute counts as empty.
	    // Members that do not resolve are skipped; TypeRefs has already recorded the error.
	    for (StringTokenizer st = new StringTokenizer(memberTypes == null ? "" : memberTypes); st.hasMoreTokens();) {
		QName q = computeQName(st.nextToken(), node, workspace, id);
		SimpleType t = TypeRefs.simpleType(q, node, workspace, id);
		if (t != null)
		    members.addElement(t);
	    }
	    // Inline member types follow the memberTypes ones, in document order.
	    for (Node n = node.getFirstChildWm(); n != null; n = n.getNextSiblingWm())
		if (n instanceof ElementNode && "simpleType".equals(n.getLocalName())) {
		    SimpleType t = build((ElementNode)n, workspace, id);
		    if (t != null)
			members.addElement(t);
		}
	    SimpleType[] m = new SimpleType[members.size()];
	    members.copyInto(m);
	    // The union is put even with no members at all.
	    space.put(new WmUnion(null, null, m));
	}
    }
}
