package com.wm.lang.schema.xsd;

import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.Model;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

/**
 * sequence, choice and all: a group of the particles inside, with its own occurrence.
 */
public class CompositorExp extends Expression
{
    private final int kind;

    CompositorExp(int kind)
    {
	this.kind = kind;
    }

    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String id)
	throws WMDocumentException
    {
	// A missing minOccurs or maxOccurs counts as 1, and "unbounded" as -1.
	ComplexModel m = (ComplexModel)Model.create(occurs(node, MIN_OCCURS), occurs(node, MAX_OCCURS), kind);
	// Children go into a fresh space so that their particles become this compositor's own rather
	// than siblings in the parent. Their declarations pass up unchanged.
	Space local = new Space();
	super.translate(node, workspace, local, id);
	for (int i = 0; i < local.models.size(); i++)
	    m.addModel((Model)local.models.elementAt(i));
	copy(local.elements, parentSpace.elements);
	parentSpace.models.addElement(m);
    }
}
