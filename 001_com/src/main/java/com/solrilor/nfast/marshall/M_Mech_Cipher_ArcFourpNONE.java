/*
 * Carries the single byte block used under the ArcFourpNONE mechanism. marshall writes it, the
 * UnmarshallContext constructor reads it back, and printout shows it under .cipher. equals and
 * hashCode compare that one field, and two nulls count as equal.
 */
package com.solrilor.nfast.marshall;

public class M_Mech_Cipher_ArcFourpNONE extends M_Mech_Cipher implements Marshallable {

    public M_ByteBlock cipher;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        // Passes -1, the value that means no tag, so this untagged form skips the mechanism check.
        marshall(ctx, -1);
    }

    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
    {
        // Only -1 or M_Mech.ArcFourpNONE (0xb) get past; tag 0xa, for instance, throws before
        // anything is written.
        if (tag != -1 && tag != M_Mech.ArcFourpNONE)
            throw new MarshallTypeError("In M_Mech_Cipher_ArcFourpNONE tag not legal value: " + tag);
        // A null cipher is written through M_ByteBlock.marshallNull instead of raising an error.
        if(cipher == null)
            M_ByteBlock.marshallNull(ctx);
        else
            cipher.marshall(ctx);
    }

    public void printout(PrintoutContext ctx)
    {
        ctx.pushIndent(".cipher");
        if(cipher == null)
            M_ByteBlock.printoutNull(ctx);
        else
            cipher.printout(ctx);
        ctx.popIndent();
    }

    public M_Mech_Cipher_ArcFourpNONE()
    {
    }

    public M_Mech_Cipher_ArcFourpNONE(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
	cipher = new M_ByteBlock(ctx);
    }

    public boolean equals(Object o)
    {
	if(!(o instanceof M_Mech_Cipher_ArcFourpNONE))
	    return false;
	M_Mech_Cipher_ArcFourpNONE other = (M_Mech_Cipher_ArcFourpNONE)o;

	if(cipher == null) { if (other.cipher != null) return false; } else if(!cipher.equals(other.cipher)) return false;

	return true;
    }

    public int hashCode()
    {
	long hash = 0;
	hash = hash * 31 + (cipher==null?0:cipher.hashCode());
	return (int)hash;
    }
}
