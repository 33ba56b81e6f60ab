package com.solrilor.nfast.marshall;

/**
 * Cipher text: the mechanism word, then the data of the M_Mech_Cipher variant that mechanism
 * selects.
 */
public class M_CipherText implements Marshallable
{
    public long mech;
    public M_Mech_Cipher data;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        // mech goes first and is passed on as data's tag, so a reader can choose the variant from
        // it.
        c.stuffWord(mech);
        // When this throws, the mech word is already in c.
        if (data == null) throw new MarshallTypeError("Field data of M_CipherText may not be null");
        data.marshall(c, (int)mech);
    }

    public void printout(PrintoutContext c)
    {
        c.println(".mech= " + M_Mech.toString(mech) + " " + mech);
        c.pushIndent(".data");
        data.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_CipherText)) return false;
        M_CipherText x = (M_CipherText)o;
        return mech == x.mech && (data == null ? x.data == null : data.equals(x.data));
    }

    public int hashCode()
    {
        // The sum is made in long and cut to its low 32 bits.
        return (int)(31 * mech + (data == null ? 0 : data.hashCode()));
    }

    public M_CipherText() {}

    public M_CipherText(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        mech = c.pullWord();
        // The switch matches only the low 32 bits of mech.
        switch ((int)mech) {
        case M_Mech.ArcFourpNONE: data = new M_Mech_Cipher_ArcFourpNONE(c); break;
        case M_Mech.DHKeyExchange: data = new M_Mech_Cipher_DHKeyExchange(c); break;
        case M_Mech.DSA: data = new M_Mech_Cipher_DSA(c); break;
        case M_Mech.ElGamal: data = new M_Mech_Cipher_ElGamal(c); break;
        // All these block mechanisms share the Generic64 layout; a new one needs a case here or
        // reading it throws.
        case M_Mech.Generic64:
        case M_Mech.DESmCBCi64pPKCS5: case M_Mech.DES3OldFwConf: case M_Mech.DES3mCBCi64pPKCS5:
        case M_Mech.DESmECBpPKCS5: case M_Mech.DES3mECBpPKCS5: case M_Mech.DESmECBpNONE:
        case M_Mech.DESmCBCpNONE: case M_Mech.DES3mECBpNONE: case M_Mech.DES3mCBCpNONE:
        case M_Mech.RC2mCBCi64pPKCS5: case M_Mech.RC2mECBpPKCS5: case M_Mech.RC2mECBpNONE:
        case M_Mech.RC2mCBCpNONE: case M_Mech.RC5mCBCi64pPKCS5: case M_Mech.RC5mECBpPKCS5:
        case M_Mech.RC5mECBpNONE: case M_Mech.RC5mCBCpNONE: case M_Mech.IDEAmCBCi64pPKCS5:
        case M_Mech.IDEAmCBCpNONE: case M_Mech.IDEAmECBpPKCS5: case M_Mech.IDEAmECBpNONE:
        case M_Mech.CASTmCBCi64pPKCS5: case M_Mech.CASTmCBCpNONE: case M_Mech.CASTmECBpPKCS5:
        case M_Mech.CASTmECBpNONE: case M_Mech.SkipjackmECBpNONE: case M_Mech.SkipjackmECBpPKCS5:
        case M_Mech.SkipjackmCBCpNONE: case M_Mech.SkipjackmCBCi64pPKCS5:
            data = new M_Mech_Cipher_Generic64(c); break;
        // The CBC-MAC mechanisms share the Generic64MAC layout.
        case M_Mech.Generic64MAC:
        case M_Mech.DESmCBCMACi64pPKCS5: case M_Mech.DES3mCBCMACi64pPKCS5:
        case M_Mech.RC2mCBCMACi64pPKCS5: case M_Mech.RC5mCBCMACi64pPKCS5:
        case M_Mech.IDEAmCBCMACi64pPKCS5: case M_Mech.CASTmCBCMACi64pPKCS5:
        case M_Mech.SkipjackmCBCMACi64pPKCS5:
            data = new M_Mech_Cipher_Generic64MAC(c); break;
        // The mech word is already consumed when an unknown mechanism stops the read.
        default: throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
        }
    }
}
