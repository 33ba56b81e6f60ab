/*
 * Holds the format-Two payload of a signed programming data record and converts it to and from the
 * marshalled form. marshall writes vsn, flags and chunks in that order, and the UnmarshallContext
 * constructor reads them back in the same order, so the two must change together. printout renders
 * the fields as indented text, and equals and hashCode compare the same three fields.
 */
package com.solrilor.nfast.marshall;

public class M_ProgSigDatFormat_Data_Two extends M_ProgSigDatFormat_Data
    implements Marshallable
{
    public M_Word vsn;

    public long flags;
    /**
     * Bit mask within flags that printout labels by name, so a flags value of 3 prints as ".flags=
     * Execute 3".
     */
    public static final int flags_Execute = 1;

    public M_OldProgrammingSignedData chunks;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        marshall(ctx, -1);
    }

    /**
     * A tag of -1 skips the check, which is what the one-argument overload passes. Any other tag
     * must equal M_ProgSigDatFormat.Two, so a container that hands in its format word gets an
     * error when that word does not match this payload.
     */
    public void marshall(MarshallContext ctx, int tag)
        throws MarshallTypeError
    {
        if(tag!=-1&&tag!=M_ProgSigDatFormat.Two)
            throw new MarshallTypeError(
                "In M_ProgSigDatFormat_Data_Two tag not legal value: "+tag);

        if(vsn==null) M_Word.marshallNull(ctx); else vsn.marshall(ctx);
        ctx.stuffWord(flags);
        if(chunks==null)
            throw new MarshallTypeError(
                "Field chunks of M_ProgSigDatFormat_Data_Two may not be null");
        chunks.marshall(ctx);
    }

    public void printout(PrintoutContext ctx)
    {

        ctx.pushIndent(".vsn");
        if(vsn==null) M_Word.printoutNull(ctx); else vsn.printout(ctx);
        ctx.popIndent();

        ctx.print(".flags= ");
        if((flags&flags_Execute)!=0) ctx.print( "Execute ");
        ctx.print(flags);
        ctx.println("");
        // chunks is printed without a null guard, so it must be set, the same rule that marshall
        // enforces.
        ctx.pushIndent(".chunks");
        chunks.printout(ctx);
        ctx.popIndent();
    }

    public boolean equals(Object x)
    {
        if(!(x instanceof M_ProgSigDatFormat_Data_Two)) return false;
        M_ProgSigDatFormat_Data_Two y =(M_ProgSigDatFormat_Data_Two)x;
        if(vsn==null) {
                if(y.vsn!=null) return false;
        } else {
                if(!vsn.equals(y.vsn)) return false;
        }
        if(flags!=y.flags) return false;
        if(chunks==null) {
                if(y.chunks!=null) return false;
        } else {
                if(!chunks.equals(y.chunks)) return false;
        }
        return true;
    }

    public int hashCode()
    {
        long x=0;
        x=31*x+(vsn==null?0:vsn.hashCode());
        x=31*x+flags;
        x=31*x+(chunks==null?0:chunks.hashCode());
        return (int)x;
    }

    public M_ProgSigDatFormat_Data_Two() { }

    public M_ProgSigDatFormat_Data_Two(UnmarshallContext ctx)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        vsn=new M_Word(ctx);
        flags=ctx.pullWord();
        chunks=new M_OldProgrammingSignedData(ctx);
    }
}
