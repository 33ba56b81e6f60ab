/*
 * Carries one byte block shared by many block-cipher mechanisms, so this one class serves every
 * code its tag check lists. marshall writes the block after that check, the UnmarshallContext
 * constructor reads it back, and printout shows it under .cipher. equals and hashCode follow that
 * one field.
 */
package com.solrilor.nfast.marshall;

public class M_Mech_Cipher_Generic64 extends M_Mech_Cipher implements Marshallable {

    public M_ByteBlock cipher;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        marshall(ctx, -1);
    }

    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
    {
        // Accepts -1 or any of 30 codes: Generic64, plus each DES, DES3, RC2, RC5, IDEA, CAST and
        // Skipjack constant except the CBCMAC ones, which M_Mech_Cipher_Generic64MAC takes. So
        // DESmECBpNONE (0x16) passes, while DESmCBCMACi64pPKCS5 (0x11) and ArcFourpNONE (0xb)
        // throw.
        if (tag != -1 && tag != M_Mech.Generic64 && tag != M_Mech.DESmCBCi64pPKCS5 && tag != M_Mech.DES3OldFwConf && tag != M_Mech.DES3mCBCi64pPKCS5 && tag != M_Mech.DESmECBpPKCS5 && tag != M_Mech.DES3mECBpPKCS5 && tag != M_Mech.DESmECBpNONE && tag != M_Mech.DESmCBCpNONE && tag != M_Mech.DES3mECBpNONE && tag != M_Mech.DES3mCBCpNONE && tag != M_Mech.RC2mCBCi64pPKCS5 && tag != M_Mech.RC2mECBpPKCS5 && tag != M_Mech.RC2mECBpNONE && tag != M_Mech.RC2mCBCpNONE && tag != M_Mech.RC5mCBCi64pPKCS5 && tag != M_Mech.RC5mECBpPKCS5 && tag != M_Mech.RC5mECBpNONE && tag != M_Mech.RC5mCBCpNONE && tag != M_Mech.IDEAmCBCi64pPKCS5 && tag != M_Mech.IDEAmCBCpNONE && tag != M_Mech.IDEAmECBpPKCS5 && tag != M_Mech.IDEAmECBpNONE && tag != M_Mech.CASTmCBCi64pPKCS5 && tag != M_Mech.CASTmCBCpNONE && tag != M_Mech.CASTmECBpPKCS5 && tag != M_Mech.CASTmECBpNONE && tag != M_Mech.SkipjackmECBpNONE && tag != M_Mech.SkipjackmECBpPKCS5 && tag != M_Mech.SkipjackmCBCpNONE && tag != M_Mech.SkipjackmCBCi64pPKCS5)
            throw new MarshallTypeError("In M_Mech_Cipher_Generic64 tag not legal value: " + tag);
        // A null cipher is written with M_ByteBlock.marshallNull rather than rejected.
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

    public M_Mech_Cipher_Generic64()
    {
    }

    public M_Mech_Cipher_Generic64(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
	cipher = new M_ByteBlock(ctx);
    }

    public boolean equals(Object o)
    {
	if(!(o instanceof M_Mech_Cipher_Generic64))
	    return false;
	M_Mech_Cipher_Generic64 other = (M_Mech_Cipher_Generic64)o;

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
