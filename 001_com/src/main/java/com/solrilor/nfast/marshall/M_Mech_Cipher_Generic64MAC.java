/*
 * Carries one M_Block64 value, mac, shared by Generic64MAC and the CBCMAC mechanisms. Unlike the
 * other cipher payloads here, mac is required: marshall refuses a null one, and printout has no
 * null branch. equals and hashCode still accept a null mac.
 */
package com.solrilor.nfast.marshall;

public class M_Mech_Cipher_Generic64MAC extends M_Mech_Cipher implements Marshallable {

    public M_Block64 mac;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        marshall(ctx, -1);
    }

    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
    {
        // Accepts -1 or one of eight codes: Generic64MAC and the CBCMAC forms of DES, DES3, RC2,
        // RC5, IDEA, CAST and Skipjack.
        if (tag != -1 && tag != M_Mech.Generic64MAC && tag != M_Mech.DESmCBCMACi64pPKCS5 && tag != M_Mech.DES3mCBCMACi64pPKCS5 && tag != M_Mech.RC2mCBCMACi64pPKCS5 && tag != M_Mech.RC5mCBCMACi64pPKCS5 && tag != M_Mech.IDEAmCBCMACi64pPKCS5 && tag != M_Mech.CASTmCBCMACi64pPKCS5 && tag != M_Mech.SkipjackmCBCMACi64pPKCS5)
            throw new MarshallTypeError("In M_Mech_Cipher_Generic64MAC tag not legal value: " + tag);
        // Checked after the tag, so a bad tag is reported first even when mac is also null.
        if(mac == null)
            throw new MarshallTypeError("Field mac of M_Mech_Cipher_Generic64MAC may not be null");
        mac.marshall(ctx);
    }

    public void printout(PrintoutContext ctx)
    {
        ctx.pushIndent(".mac");
        mac.printout(ctx);
        ctx.popIndent();
    }

    public M_Mech_Cipher_Generic64MAC()
    {
    }

    public M_Mech_Cipher_Generic64MAC(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
	mac = new M_Block64(ctx);
    }

    public boolean equals(Object o)
    {
	if(!(o instanceof M_Mech_Cipher_Generic64MAC))
	    return false;
	M_Mech_Cipher_Generic64MAC other = (M_Mech_Cipher_Generic64MAC)o;

	// Two payloads that both lack a mac compare as equal here.
	if(mac == null) { if (other.mac != null) return false; } else if(!mac.equals(other.mac)) return false;

	return true;
    }

    public int hashCode()
    {
	long hash = 0;
	hash = hash * 31 + (mac==null?0:mac.hashCode());
	return (int)hash;
    }
}
