/*
 * Pairs a key type word with a key hash, marshalling type and then hash, and reading them back in
 * that same order. hash must be set for both marshall and printout.
 */
package com.solrilor.nfast.marshall;

public class M_ProgrammingKeyListEntry implements Marshallable
{
    public long type;
    public M_KeyHash hash;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        ctx.stuffWord(type);
        if(hash==null)
            throw new MarshallTypeError(
                "Field hash of M_ProgrammingKeyListEntry may not be null");
        hash.marshall(ctx);
    }

    public void printout(PrintoutContext ctx)
    {

        // Prints the type both as the name that M_KeyType.toString gives and as its raw number.
        ctx.println(".type= "+M_KeyType.toString(type)+" "+type);
        ctx.pushIndent(".hash");
        hash.printout(ctx);
        ctx.popIndent();
    }

    public boolean equals(Object x)
    {
        if(!(x instanceof M_ProgrammingKeyListEntry)) return false;
        M_ProgrammingKeyListEntry y =(M_ProgrammingKeyListEntry)x;
        if(type!=y.type) return false;
        if(hash==null) {
                if(y.hash!=null) return false;
        } else {
                if(!hash.equals(y.hash)) return false;
        }
        return true;
    }

    /**
     * Folds type and then hash as x=31*x+h. For example, type 2 with a null hash gives 31*2+0 =
     * 62.
     */
    public int hashCode()
    {
        long x=0;
        x=31*x+type;
        x=31*x+(hash==null?0:hash.hashCode());
        return (int)x;
    }

    public M_ProgrammingKeyListEntry() { }

    public M_ProgrammingKeyListEntry(UnmarshallContext ctx)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        type=ctx.pullWord();
        hash=new M_KeyHash(ctx);
    }
}
