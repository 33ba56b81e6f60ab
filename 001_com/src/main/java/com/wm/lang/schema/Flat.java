package com.wm.lang.schema;

/**
 * The occurrence of the particle a field is being built for, flattened to a field dimension.
 */
public class Flat
{
    private final int minOccurs;
    private final int maxOccurs;

    public Flat(int minOccurs, int maxOccurs)
    {
	this.minOccurs = minOccurs;
	this.maxOccurs = maxOccurs;
    }

    public static Flat create(Model particle)
    {
	return new Flat(particle.getMinOccurs(), particle.getMaxOccurs());
    }

    public boolean isOptional()
    {
	return minOccurs == 0;
    }

    /** @return 1 (array) when more than one occurrence is allowed, else 0. */
    public int getDimension()
    {
	// -1 means unbounded. Examples: (0, 1) gives 0, an optional single field; (1, -1) gives 1; a
	// maxOccurs of 0 also gives 0.
	return (maxOccurs < 0 || maxOccurs > 1) ? 1 : 0;
    }
}
