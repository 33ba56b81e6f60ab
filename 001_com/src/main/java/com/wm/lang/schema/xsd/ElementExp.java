package com.wm.lang.schema.xsd;

import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.WmElementRef;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.HashSet;

/**
 * element: a global declaration goes into the schema; a local one (or a reference to a global
 * one) into the content of the type around it, with a particle for its occurrence.
 */
public class ElementExp extends Expression
{
    /**
     * Only named declarations are recorded, and a repeated QName replaces the earlier node.
     * Children are not visited from here.
     */
    public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier)
    {
	String name = node.getAttributeValue(null, NAME);
	if (name != null)
	    workspace.elementDecls.put(QName.create(workspace.getCurrentTargetNamespace(), name), node);
    }

    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String id)
	throws WMDocumentException
    {
	// A null space means the element sits at the schema's top level.
	boolean global = parentSpace == null;
	int min = occurs(node, MIN_OCCURS), max = occurs(node, MAX_OCCURS);
	// An unbounded max (-1) never triggers this. The error is recorded, but translation goes on.
	if (max >= 0 && max < min)
	    workspace.addError(id, getSource(node), "XSDC-007", new LocalizedMessage(
		XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_INCORRECT_OCCURRENCE, null));
	String ref = node.getAttributeValue(null, REF);
	// A ref is followed only in local position. A global element with a ref is handled as a
	// declaration.
	if (ref != null && !global) {
	    QName q = computeQName(ref, node, workspace, id);
	    // A missing declaration is an error, but the reference and its particle are still added.
	    if (!workspace.elementDecls.containsKey(q) && com.wm.lang.schema.Util.findElement(q, null, workspace.cSchema instanceof com.wm.lang.ns.NSSchema ? (com.wm.lang.ns.NSSchema)workspace.cSchema : null) == null)
		workspace.addError(id, getSource(node), "XSDC-008", new LocalizedMessage(
		    XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_DECLARATION, null));
	    parentSpace.elements.addElement(new WmElementRef(q));
	    parentSpace.models.addElement(Model.createElement(q, min, max));
	    return;
	}
	String name = node.getAttributeValue(null, NAME);
	String tns = workspace.getCurrentTargetNamespace();
	String form = node.getAttributeValue(null, FORM);
	// Global declarations are always in the target namespace. A local one is qualified by
	// form="qualified", or by elementFormDefault when form is absent; form="unqualified" leaves it
	// in no namespace.
	boolean qualified = global || "qualified".equals(form)
	    || (form == null && workspace.getCurrentElementFormDefaultQualified());
	WmElement e = WmElement.create(qualified ? tns : null, name);
	e.setType(type(node, workspace, id));
	// Only the literal "true" sets these flags; any other value leaves them false.
	e.setNullable("true".equals(node.getAttributeValue(null, NILLABLE)));
	e.setAbstract("true".equals(node.getAttributeValue(null, ABSTRACT)));
	e.setDefaultValue(node.getAttributeValue(null, DEFAULT));
	e.setFixedValue(node.getAttributeValue(null, FIXED));
	if (global) {
	    // Heads are recorded before the put, with a fresh set for each declaration.
	    heads(node, workspace, id, e, new HashSet());
	    try {
		workspace.cSchema.put(e);
	    } catch (TNSException x) {
		workspace.addError(id, getSource(node), "XSDC-002", new LocalizedMessage(
		    XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DECL_IN_ANOTHER_SCHEMA, null, x.getDetails()));
	    }
	    return;
	}
	parentSpace.elements.addElement(e);
	parentSpace.models.addElement(Model.createElement(e.getQName(), min, max));
    }

    /** @return the declared type: named, given inside, or (with neither) anyType. */
    private ContentType type(ElementNode node, XSDWorkspace workspace, String id)
	throws WMDocumentException
    {
	// A type attribute wins over an inline type.
	String type = node.getAttributeValue(null, TYPE);
	if (type != null)
	    return TypeRefs.reference(computeQName(type, node, workspace, id), node, workspace, id);
	// Only the first complexType or simpleType child is used.
	for (Node n = node.getFirstChildWm(); n != null; n = n.getNextSiblingWm()) {
	    if (!(n instanceof ElementNode))
		continue;
	    String kind = n.getLocalName();
	    if ("complexType".equals(kind) || "simpleType".equals(kind)) {
		Space local = new Space();
		XSDCompiler.SLAVE.translate((ElementNode)n, workspace, local, createIdentifier(node));
		return local.getType();
	    }
	}
	// With no type of its own, the element takes its head's type. The cycle check comes first so
	// this recursion ends.
	String head = node.getAttributeValue(null, SUBSTITUTION_GROUP);
	if (head != null) {
	    ElementNode h = (ElementNode)workspace.elementDecls.get(computeQName(head, node, workspace, id));
	    if (h != null && h != node && !cyclic(node, workspace, id))
		return type(h, workspace, id);
	}
	// Falls back to anyType in the 2001 namespace.
	return new WmComplexTypeRef(null, QName.create(BuiltIns.XSD, "anyType"));
    }

    /** @return true when following the substitution group heads from node comes back to a declaration already seen. */
    private boolean cyclic(ElementNode node, XSDWorkspace workspace, String id)
	throws WMDocumentException
    {
	HashSet seen = new HashSet();
	// The walk stops with false at a head that is not declared (n becomes null).
	for (ElementNode n = node; n != null; ) {
	    if (!seen.add(n))
		return true;
	    String head = n.getAttributeValue(null, SUBSTITUTION_GROUP);
	    if (head == null)
		return false;
	    n = (ElementNode)workspace.elementDecls.get(computeQName(head, n, workspace, id));
	}
	return false;
    }

    /** Records the substitution group heads of e, following the heads' own heads. */
    private void heads(ElementNode node, XSDWorkspace workspace, String id, WmElement e, HashSet open)
	throws WMDocumentException
    {
	String head = node.getAttributeValue(null, SUBSTITUTION_GROUP);
	if (head == null)
	    return;
	QName q = computeQName(head, node, workspace, id);
	// open holds the heads already followed for this element; meeting one again is reported as
	// recursive and stops the walk.
	if (!open.add(q)) {
	    workspace.addError(id, getSource(node), "XSDC-009", new LocalizedMessage(
		XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_RECURSIVE_EQUIVCLASS, null));
	    return;
	}
	// Heads are added transitively: with a→b→c, a is substitutable for both b and c. An undeclared
	// head is still added before the error below.
	e.addSubstitutableFor(q);
	ElementNode h = (ElementNode)workspace.elementDecls.get(q);
	if (h == null) {
	    workspace.addError(id, getSource(node), "XSDC-010", new LocalizedMessage(
		XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_EQUIVCLASS_DECLARATION, null));
	    return;
	}
	heads(h, workspace, id, e, open);
    }
}
