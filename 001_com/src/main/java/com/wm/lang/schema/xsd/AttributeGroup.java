package com.wm.lang.schema.xsd;

import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 * A global attribute group met in the first pass; its attributes are translated where it is
 * used.
 */
public class AttributeGroup
{
    private final QName name;
    private final ElementNode definition;
    private final XSDWorkspace workspace;

    AttributeGroup(QName name, ElementNode definition, XSDWorkspace workspace)
    {
	this.name = name;
	this.definition = definition;
	this.workspace = workspace;
    }

    public QName getName()
    {
	return name;
    }

    public ElementNode getDefinition()
    {
	return definition;
    }

    /** Reports the groups this group refers to that are not defined, and groups that contain themselves. */
    public void resolveReferences()
    {
	// The set holds the groups on the current path of references.
	check(definition, new java.util.HashSet());
    }

    private void check(ElementNode group, java.util.HashSet open)
    {
	try {
	    // Each group is made current so its references resolve with its own prefixes. finally pops
	    // it even when checking stops early.
	    workspace.pushCurrent(group);
	    for (Node n = group.getFirstChildWm(); n != null; n = n.getNextSiblingWm()) {
		if (!(n instanceof ElementNode) || !"attributeGroup".equals(n.getLocalName()))
		    continue;
		ElementNode ref = (ElementNode)n;
		QName q = Expression.computeQName(ref.getAttributeValue(null, Expression.REF), ref, workspace, name.toString());
		AttributeGroup g = (AttributeGroup)workspace.attrGroups.get(q);
		// A missing group and one already on the path are reported alike. A cycle is not followed
		// further.
		if (g == null || open.contains(q)) {
		    workspace.addError(name.toString(), String.valueOf(q), "XSDC-003", new LocalizedMessage(
			XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION, null));
		    continue;
		}
		open.add(q);
		g.check(g.definition, open);
		// Removed on the way back, so a group used twice side by side is not taken for a cycle.
		open.remove(q);
	    }
	} catch (WMDocumentException x) {
	    // the reference's prefix was reported already
	} finally {
	    workspace.popCurrent();
	}
    }
}
