/*
 * Carries the pair of big numbers r and s for the DSA mechanism. marshall writes r then s, the
 * UnmarshallContext constructor reads them in that same order, and printout labels them .r and .s.
 * equals and hashCode compare both fields, and matching nulls count as equal.
 */
package com.solrilor.nfast.marshall;

public class M_Mech_Cipher_DSA extends M_Mech_Cipher implements Marshallable {

    public M_Bignum r;
    public M_Bignum s;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        marshall(ctx, -1);
    }

    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
    {
        // Only -1 or M_Mech.DSA (0xa) pass this check.
        if (tag != -1 && tag != M_Mech.DSA)
            throw new MarshallTypeError("In M_Mech_Cipher_DSA tag not legal value: " + tag);
        if(r == null)
            M_Bignum.marshallNull(ctx);
        else
            r.marshall(ctx);
        if(s == null)
            M_Bignum.marshallNull(ctx);
        else
            s.marshall(ctx);
    }

    public void printout(PrintoutContext ctx)
    {
        ctx.pushIndent(".r");
        if(r == null)
            M_Bignum.printoutNull(ctx);
        else
            r.printout(ctx);
        ctx.popIndent();
        ctx.pushIndent(".s");
        if(s == null)
            M_Bignum.printoutNull(ctx);
        else
            s.printout(ctx);
        ctx.popIndent();
    }

    public M_Mech_Cipher_DSA()
    {
    }

    public M_Mech_Cipher_DSA(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
	// Must read r before s to mirror marshall; swapping these two lines would exchange the values
	// on a round trip.
	r = new M_Bignum(ctx);
	s = new M_Bignum(ctx);
    }

    public boolean equals(Object o)
    {
	if(!(o instanceof M_Mech_Cipher_DSA))
	    return false;
	M_Mech_Cipher_DSA other = (M_Mech_Cipher_DSA)o;

	if(r == null) { if (other.r != null) return false; } else if(!r.equals(other.r)) return false;
	if(s == null) { if (other.s != null) return false; } else if(!s.equals(other.s)) return false;

	return true;
    }

    public int hashCode()
    {
	long hash = 0;
	// Combines the fields as 31 * hash(r) + hash(s) in a long, then truncates to int; hashes 1 and
	// 2 give 33.
	hash = hash * 31 + (r==null?0:r.hashCode());
	hash = hash * 31 + (s==null?0:s.hashCode());
	return (int)hash;
    }
}
