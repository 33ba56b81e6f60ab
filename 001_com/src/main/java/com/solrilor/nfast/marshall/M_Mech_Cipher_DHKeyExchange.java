/*
 * Carries one big number, gx, for the DHKeyExchange mechanism. marshall writes it after an
 * optional tag check, the UnmarshallContext constructor reads it back, and printout shows it under
 * .gx. Equality and hashing depend only on gx.
 */
package com.solrilor.nfast.marshall;

public class M_Mech_Cipher_DHKeyExchange extends M_Mech_Cipher implements Marshallable {

    public M_Bignum gx;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        marshall(ctx, -1);
    }

    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
    {
        // Accepts -1 (no tag) or M_Mech.DHKeyExchange (0x1a); any other tag throws and nothing is
        // written.
        if (tag != -1 && tag != M_Mech.DHKeyExchange)
            throw new MarshallTypeError("In M_Mech_Cipher_DHKeyExchange tag not legal value: " + tag);
        if(gx == null)
            M_Bignum.marshallNull(ctx);
        else
            gx.marshall(ctx);
    }

    public void printout(PrintoutContext ctx)
    {
        ctx.pushIndent(".gx");
        if(gx == null)
            M_Bignum.printoutNull(ctx);
        else
            gx.printout(ctx);
        ctx.popIndent();
    }

    public M_Mech_Cipher_DHKeyExchange()
    {
    }

    public M_Mech_Cipher_DHKeyExchange(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
	gx = new M_Bignum(ctx);
    }

    public boolean equals(Object o)
    {
	if(!(o instanceof M_Mech_Cipher_DHKeyExchange))
	    return false;
	M_Mech_Cipher_DHKeyExchange other = (M_Mech_Cipher_DHKeyExchange)o;

	if(gx == null) { if (other.gx != null) return false; } else if(!gx.equals(other.gx)) return false;

	return true;
    }

    public int hashCode()
    {
	long hash = 0;
	// With one field the result is just gx.hashCode(), since 0 * 31 adds nothing; a null gx hashes
	// to 0.
	hash = hash * 31 + (gx==null?0:gx.hashCode());
	return (int)hash;
    }
}
