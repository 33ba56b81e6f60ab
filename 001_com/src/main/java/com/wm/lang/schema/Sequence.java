package com.wm.lang.schema;

/**
 * Particles that must occur in the order given.
 */
public class Sequence extends ComplexModel
{
    Sequence()
    {
	super(SEQUENCE);
    }

    /**
     * Built through Model.create with the SEQUENCE kind, since the constructor is package-private.
     */
    public static Model createSequence(int minOccurs, int maxOccurs)
    {
	return Model.create(minOccurs, maxOccurs, SEQUENCE);
    }
}
