package com.wm.lang.schema.xsd;

import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

/**
 * attributeGroup: a named group is known from the first pass; a reference to it puts its
 * attributes where it is used.
 */
public class AttributeGroupExp extends Expression
{
    /**
     * Only a named group is recorded, keyed by target namespace and name; a later group with the
     * same name replaces the earlier one.
     */
    public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier)
    {
	String name = node.getAttributeValue(null, NAME);
	if (name != null) {
	    QName q = QName.create(workspace.getCurrentTargetNamespace(), name);
	    workspace.attrGroups.put(q, new AttributeGroup(q, node, workspace));
	}
    }

    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String id)
	throws WMDocumentException
    {
	String ref = node.getAttributeValue(null, REF);
	// A definition (no ref) or a reference at the schema's top level adds nothing during
	// translation.
	if (ref == null || parentSpace == null)
	    return;
	// A reference to a group that was never symbolized adds nothing and records no error.
	AttributeGroup group = (AttributeGroup)workspace.attrGroups.get(computeQName(ref, node, workspace, id));
	if (group == null)
	    return;
	// The group's own children are translated in the attribute group state, and into the space of
	// the reference. The finally block restores the state and the current node even when
	// translation throws.
	workspace.pushCurrent(group.getDefinition());
	workspace.setState(State.CREATING_ATTRIBUTEGROUP);
	try {
	    super.translate(group.getDefinition(), workspace, parentSpace, id);
	} finally {
	    workspace.reset();
	    workspace.popCurrent();
	}
    }
}
