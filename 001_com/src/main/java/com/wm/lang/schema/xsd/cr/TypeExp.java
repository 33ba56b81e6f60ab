package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 * The translation of a type definition: a named one is known from the first pass on and ends up
 * in the schema; an anonymous one is handed to the declaration around it.
 */
public class TypeExp extends Expression
{
    /** Sets what kind of type a global definition of this expression is. */
    void customize(Type type)
    {
	// The default marks a global definition as simple; subclasses for complex types are expected
	// to override this.
	type.setAbstractionType(ContentType.SIMPLE);
    }

    public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier)
	throws WMDocumentException
    {
	String name = node.getAttributeValue(null, NAME);
	// Anonymous definitions are not registered; they are only reachable through the declaration
	// around them.
	if (name == null)
	    return;
	// The QName uses the target namespace of the document currently being read.
	QName q = QName.create(workspace.getCurrentTargetNamespace(), name);
	Type type = new Type(q, node);
	customize(type);
	// A duplicate within this schema is reported, but it still replaces the earlier entry, so the
	// last definition wins.
	if (workspace.types.containsKey(q))
	    workspace.addError(createIdentifier(node), getSource(node), "XSDC-002", new LocalizedMessage(
		XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA, null));
	workspace.types.put(q, type);
    }

    /** Prints the definition being translated when the compile is verbose. */
    protected void spitOut(ElementNode node, XSDWorkspace workspace)
    {
	if (workspace.verbose)
	    System.out.println("translating " + getSource(node));
    }

    /** Puts a named type into the schema, or hands an anonymous one to parentSpace. */
    protected void addType(ComplexType type, ElementNode node, XSDWorkspace workspace, Space localSpace,
			   Space parentSpace, String baseIdentifier)
    {
	// The hierarchy is copied into a new set so the type does not share localSpace's set. An empty
	// hierarchy leaves the type's own set untouched.
	if (!localSpace.typeHeirarchy.isEmpty()) {
	    com.wm.lang.schema.util.HashSet h = new com.wm.lang.schema.util.HashSet();
	    h.addAll(localSpace.typeHeirarchy);
	    type.setTypeHeirarchy(h);
	}
	String name = node.getAttributeValue(null, NAME);
	// A type nested in another construct is handed to parentSpace even when named. An anonymous
	// type with no parentSpace is dropped.
	if (name == null || parentSpace != null) {
	    if (parentSpace != null)
		parentSpace.put(type);
	    return;
	}
	// Name and namespace are set only on the path that stores the type in the schema.
	type.setName(name);
	type.setTargetNamespace(workspace.getCurrentTargetNamespace());
	try {
	    // A clash with a definition from another schema is recorded as XSDC-002 rather than
	    // thrown.
	    workspace.cSchema.put(type);
	} catch (TNSException x) {
	    workspace.addError(createIdentifier(node), getSource(node), "XSDC-002", new LocalizedMessage(
		XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_IN_ANOTHER_SCHEMA, null, x.getDetails()));
	}
    }
}
