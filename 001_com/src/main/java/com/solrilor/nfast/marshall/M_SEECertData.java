/*
 * Holds a key hash, a public key and a signature, and marshalls them in that order; the
 * UnmarshallContext constructor reads them in the same order. All three fields are required, so
 * marshall throws MarshallTypeError at the first one that is null, and printout expects all three
 * to be set.
 */
package com.solrilor.nfast.marshall;

public class M_SEECertData implements Marshallable
{
    public M_KeyHash hash;
    public M_KeyData pubkey;
    public M_CipherText signature;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        // The checks run between the writes, so a null pubkey is reported only after hash has
        // already been stuffed into ctx.
        if(hash==null)
            throw new MarshallTypeError(
                "Field hash of M_SEECertData may not be null");
        hash.marshall(ctx);
        if(pubkey==null)
            throw new MarshallTypeError(
                "Field pubkey of M_SEECertData may not be null");
        pubkey.marshall(ctx);
        if(signature==null)
            throw new MarshallTypeError(
                "Field signature of M_SEECertData may not be null");
        signature.marshall(ctx);
    }

    public void printout(PrintoutContext ctx)
    {

        ctx.pushIndent(".hash");
        hash.printout(ctx);
        ctx.popIndent();
        ctx.pushIndent(".pubkey");
        pubkey.printout(ctx);
        ctx.popIndent();
        ctx.pushIndent(".signature");
        signature.printout(ctx);
        ctx.popIndent();
    }

    public boolean equals(Object x)
    {
        if(!(x instanceof M_SEECertData)) return false;
        M_SEECertData y =(M_SEECertData)x;
        if(hash==null) {
                if(y.hash!=null) return false;
        } else {
                if(!hash.equals(y.hash)) return false;
        }
        if(pubkey==null) {
                if(y.pubkey!=null) return false;
        } else {
                if(!pubkey.equals(y.pubkey)) return false;
        }
        if(signature==null) {
                if(y.signature!=null) return false;
        } else {
                if(!signature.equals(y.signature)) return false;
        }
        return true;
    }

    /**
     * Folds hash, pubkey and signature with x=31*x+h in a long, treating null as 0, and returns
     * the low 32 bits. This matches equals, which compares the same three fields.
     */
    public int hashCode()
    {
        long x=0;
        x=31*x+(hash==null?0:hash.hashCode());
        x=31*x+(pubkey==null?0:pubkey.hashCode());
        x=31*x+(signature==null?0:signature.hashCode());
        return (int)x;
    }

    public M_SEECertData() { }

    public M_SEECertData(UnmarshallContext ctx)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        hash=new M_KeyHash(ctx);
        pubkey=new M_KeyData(ctx);
        signature=new M_CipherText(ctx);
    }
}
