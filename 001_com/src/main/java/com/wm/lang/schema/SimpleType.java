package com.wm.lang.schema;

import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;

/**
 * A simple type: the values a text or an attribute may take.
 */
public abstract class SimpleType extends TypeDef
    implements XSNonTerminal
{
    public int getType()
    {
	return SIMPLE;
    }

    /** @return the generation of datatypes the type belongs to: "dtVersion1" or "dtVersion2". */
    public abstract String getVersion();

    /** A type that names another stands at the end of the edges between types. */
    public boolean isTerminal()
    {
	return false;
    }

    /** @return the types this one is made from (base, item and member types). */
    public XSNode[] edges()
    {
	return new XSNode[0];
    }

    public boolean isAbstract()
    {
	return false;
    }

    /** @return an independent copy of the type. */
    public abstract Object deepClone();

    /** Records in workspace (a ValidationWorkspace) that value is not of this type. */
    protected boolean invalid(Object workspace, String value, String reason)
    {
	// Without a ValidationWorkspace nothing is recorded. The result is false either way, so a
	// check can return this call directly.
	if (workspace instanceof ValidationWorkspace)
	    ((ValidationWorkspace)workspace).addError("VV-001",
		new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INVALID_VALUE,
				     null, new Object[] { value, String.valueOf(getQName() == null ? getName() : getQName().toDisplayString()), reason }));
	return false;
    }
}
