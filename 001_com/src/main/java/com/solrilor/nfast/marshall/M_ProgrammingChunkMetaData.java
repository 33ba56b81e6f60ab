/*
 * Describes one chunk of programming data by size, begin and hash, marshalled in that order and
 * read back in the same order by the UnmarshallContext constructor. size and begin may be null and
 * are then written through M_Word.marshallNull, but hash is required, both by marshall and by
 * printout.
 */
package com.solrilor.nfast.marshall;

public class M_ProgrammingChunkMetaData implements Marshallable
{
    public M_Word size;
    public M_Word begin;
    public M_Hash hash;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        if(size==null) M_Word.marshallNull(ctx); else size.marshall(ctx);
        if(begin==null) M_Word.marshallNull(ctx); else begin.marshall(ctx);
        // This check runs only after size and begin have been stuffed into ctx, so a missing hash
        // is reported after those words are already written.
        if(hash==null)
            throw new MarshallTypeError(
                "Field hash of M_ProgrammingChunkMetaData may not be null");
        hash.marshall(ctx);
    }

    public void printout(PrintoutContext ctx)
    {

        ctx.pushIndent(".size");
        if(size==null) M_Word.printoutNull(ctx); else size.printout(ctx);
        ctx.popIndent();

        ctx.pushIndent(".begin");
        if(begin==null) M_Word.printoutNull(ctx); else begin.printout(ctx);
        ctx.popIndent();
        ctx.pushIndent(".hash");
        hash.printout(ctx);
        ctx.popIndent();
    }

    public boolean equals(Object x)
    {
        if(!(x instanceof M_ProgrammingChunkMetaData)) return false;
        M_ProgrammingChunkMetaData y =(M_ProgrammingChunkMetaData)x;
        if(size==null) {
                if(y.size!=null) return false;
        } else {
                if(!size.equals(y.size)) return false;
        }
        if(begin==null) {
                if(y.begin!=null) return false;
        } else {
                if(!begin.equals(y.begin)) return false;
        }
        if(hash==null) {
                if(y.hash!=null) return false;
        } else {
                if(!hash.equals(y.hash)) return false;
        }
        return true;
    }

    /**
     * Folds each field as x=31*x+h in a long, counting a null field as 0, and returns the low 32
     * bits. With all three fields null the result is 0.
     */
    public int hashCode()
    {
        long x=0;
        x=31*x+(size==null?0:size.hashCode());
        x=31*x+(begin==null?0:begin.hashCode());
        x=31*x+(hash==null?0:hash.hashCode());
        return (int)x;
    }

    public M_ProgrammingChunkMetaData() { }

    public M_ProgrammingChunkMetaData(UnmarshallContext ctx)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        size=new M_Word(ctx);
        begin=new M_Word(ctx);
        hash=new M_Hash(ctx);
    }
}
