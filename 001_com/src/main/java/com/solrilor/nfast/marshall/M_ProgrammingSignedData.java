/*
 * Wraps signed programming data as a magic word, a format tag and a payload whose class is chosen
 * by that tag. marshall writes the magic, the format and then the payload, passing the format to
 * the payload so it can reject a tag that does not match its type. The UnmarshallContext
 * constructor reads the same order and builds the payload class from the format word, accepting
 * only M_ProgSigDatFormat.Two.
 */
package com.solrilor.nfast.marshall;

public class M_ProgrammingSignedData implements Marshallable
{
    public M_Word newpsdmagic;
    public long format; public M_ProgSigDatFormat_Data data;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        if(newpsdmagic==null) M_Word.marshallNull(ctx);
            else newpsdmagic.marshall(ctx);
        ctx.stuffWord(format);
        if(data==null)
            throw new MarshallTypeError(
                "Field data of M_ProgrammingSignedData may not be null");
        data.marshall(ctx, (int)format);
    }

    public void printout(PrintoutContext ctx)
    {

        ctx.pushIndent(".newpsdmagic");
        if(newpsdmagic==null) M_Word.printoutNull(ctx); else newpsdmagic.printout(ctx);
        ctx.popIndent();

        ctx.println(".format= "+M_ProgSigDatFormat.toString(format)+" "+format);
        ctx.pushIndent(".data");
        // Only the Two case prints the payload; for any other format, .data is opened and closed
        // with nothing inside it.
        switch((int)format) {
        case M_ProgSigDatFormat.Two:
            ctx.pushIndent(".two");
            data.printout(ctx);
            ctx.popIndent();
            break;
        }
        ctx.popIndent();
    }

    public boolean equals(Object x)
    {
        if(!(x instanceof M_ProgrammingSignedData)) return false;
        M_ProgrammingSignedData y =(M_ProgrammingSignedData)x;
        if(newpsdmagic==null) {
                if(y.newpsdmagic!=null) return false;
        } else {
                if(!newpsdmagic.equals(y.newpsdmagic)) return false;
        }
        if(format!=y.format) return false;
        if(data==null) {
                if(y.data!=null) return false;
        } else {
                if(!data.equals(y.data)) return false;
        }
        return true;
    }

    public int hashCode()
    {
        long x=0;
        x=31*x+(newpsdmagic==null?0:newpsdmagic.hashCode());
        x=31*x+format;
        x=31*x+(data==null?0:data.hashCode());
        return (int)x;
    }

    public M_ProgrammingSignedData() { }

    public M_ProgrammingSignedData(UnmarshallContext ctx)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        newpsdmagic=new M_Word(ctx);
        format=ctx.pullWord();
        switch((int)format) {
        case M_ProgSigDatFormat.Two:
            data=new M_ProgSigDatFormat_Data_Two(ctx); break;
        // Any other format word ends unmarshalling with MarshallTypeError, after the magic and
        // format have already been pulled from ctx.
        default:
            throw new MarshallTypeError(
                "Bad tag while unmarshalling varadic type");
        }
    }
}
