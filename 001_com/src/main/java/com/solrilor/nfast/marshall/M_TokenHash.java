/*
 * A hash type that adds nothing to M_Hash; its unmarshalling constructor reads through M_Hash's.
 */
package com.solrilor.nfast.marshall;

public class M_TokenHash
extends M_Hash
implements Marshallable {
    // Constructors
    public M_TokenHash() {}

    public M_TokenHash(UnmarshallContext context)
	throws UnmarshallNoDataLeft, MarshallTypeError
    {
	super(context);
    }

}
