package com.wm.lang.schema;

import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.util.LocalizedMessage;

/**
 * A simple type: the values a text or an attribute may take.
 */
public abstract class SimpleType extends TypeDef
{
    public int getType()
    {
	return SIMPLE;
    }

    /** @return 1 or 2, the generation of datatypes the type belongs to. */
    public abstract int getVersion();

    public boolean isAbstract()
    {
	return false;
    }

    /** @return an independent copy of the type. */
    public abstract Object deepClone();

    /** Records in workspace (a ValidationWorkspace) that value is not of this type. */
    protected boolean invalid(Object workspace, String value, String reason)
    {
	if (workspace instanceof ValidationWorkspace)
	    ((ValidationWorkspace)workspace).addError("VV-001",
		new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INVALID_VALUE,
				     null, new Object[] { value, String.valueOf(getQName() == null ? getName() : getQName().toDisplayString()), reason }));
	return false;
    }
}
