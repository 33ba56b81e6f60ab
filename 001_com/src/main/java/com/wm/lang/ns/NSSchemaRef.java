package com.wm.lang.ns;

/**
 * A schema known only by the name of the schema node it stands for.
 */
public class NSSchemaRef extends NSSchema
{
    private final NSName targetName;

    NSSchemaRef(Namespace ns, String name, NSName targetName)
    {
	super(ns, name);
	this.targetName = targetName;
    }

    public NSName getTargetName()
    {
	return targetName;
    }

    /** @return the schema referred to, or null when it is not in the namespace. */
    public NSSchema getTarget()
    {
	// A node of that name that is not a schema counts as missing, as does a reference outside any
	// namespace.
	NSNode node = getNamespace() == null ? null : getNamespace().getNode(targetName);
	return node instanceof NSSchema ? (NSSchema)node : null;
    }
}
