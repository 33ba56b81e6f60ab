/*
 * Carries two big numbers, a and b, for the ElGamal mechanism. marshall writes them in the order
 * a, b, and the UnmarshallContext constructor reads them back in that same order. printout nests
 * each under .a or .b, and equals and hashCode cover both fields, with a null matching only a
 * null.
 */
package com.solrilor.nfast.marshall;

public class M_Mech_Cipher_ElGamal extends M_Mech_Cipher implements Marshallable {

    public M_Bignum a;
    public M_Bignum b;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        marshall(ctx, -1);
    }

    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
    {
        // Only the untagged value -1 or M_Mech.ElGamal (0x1b) is accepted.
        if (tag != -1 && tag != M_Mech.ElGamal)
            throw new MarshallTypeError("In M_Mech_Cipher_ElGamal tag not legal value: " + tag);
        // A null field does not stop marshalling; M_Bignum.marshallNull is written in its place.
        if(a == null)
            M_Bignum.marshallNull(ctx);
        else
            a.marshall(ctx);
        if(b == null)
            M_Bignum.marshallNull(ctx);
        else
            b.marshall(ctx);
    }

    public void printout(PrintoutContext ctx)
    {
        ctx.pushIndent(".a");
        if(a == null)
            M_Bignum.printoutNull(ctx);
        else
            a.printout(ctx);
        ctx.popIndent();
        ctx.pushIndent(".b");
        if(b == null)
            M_Bignum.printoutNull(ctx);
        else
            b.printout(ctx);
        ctx.popIndent();
    }

    public M_Mech_Cipher_ElGamal()
    {
    }

    public M_Mech_Cipher_ElGamal(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
	a = new M_Bignum(ctx);
	b = new M_Bignum(ctx);
    }

    public boolean equals(Object o)
    {
	if(!(o instanceof M_Mech_Cipher_ElGamal))
	    return false;
	M_Mech_Cipher_ElGamal other = (M_Mech_Cipher_ElGamal)o;

	if(a == null) { if (other.a != null) return false; } else if(!a.equals(other.a)) return false;
	if(b == null) { if (other.b != null) return false; } else if(!b.equals(other.b)) return false;

	return true;
    }

    public int hashCode()
    {
	long hash = 0;
	// Order matters: hashes 3 and 5 for a and b give 3*31+5 = 98, while 5 and 3 give 158.
	hash = hash * 31 + (a==null?0:a.hashCode());
	hash = hash * 31 + (b==null?0:b.hashCode());
	return (int)hash;
    }
}
