package com.wm.lang.schema.xsd;

import com.wm.lang.schema.Model;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 * group: a named model group is known from the first pass; a reference to it is translated in
 * place, with the occurrence of the reference.
 */
public class GroupExp extends Expression
{
    /**
     * Groups are keyed by target namespace and name; a repeated name replaces the earlier node.
     */
    public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier)
    {
	String name = node.getAttributeValue(null, NAME);
	if (name != null)
	    workspace.modelGroups.put(QName.create(workspace.getCurrentTargetNamespace(), name), node);
    }

    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String id)
	throws WMDocumentException
    {
	String ref = node.getAttributeValue(null, REF);
	// A definition, or a reference at top level, adds nothing here.
	if (ref == null || parentSpace == null)
	    return;
	QName q = computeQName(ref, node, workspace, id);
	ElementNode group = (ElementNode)workspace.modelGroups.get(q);
	if (group == null) {
	    workspace.addError(id, getSource(node), "XSDC-003", new LocalizedMessage(
		XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION, null));
	    return;
	}
	// The group is translated into a fresh space so the reference's occurrence can be set on its
	// particles.
	Space local = new Space();
	workspace.pushCurrent(group);
	workspace.setState(State.CREATING_MODELGROUP);
	try {
	    super.translate(group, workspace, local, id);
	} finally {
	    // The state and the current node are restored even when translation throws.
	    workspace.reset();
	    workspace.popCurrent();
	}
	for (int i = 0; i < local.models.size(); i++) {
	    Model m = (Model)local.models.elementAt(i);
	    // The reference's minOccurs and maxOccurs overwrite each particle's own; for example,
	    // maxOccurs="unbounded" on the ref gives the group's sequence -1.
	    m.setOccurs(occurs(node, MIN_OCCURS), occurs(node, MAX_OCCURS));
	    parentSpace.models.addElement(m);
	}
	copy(local.elements, parentSpace.elements);
    }
}
