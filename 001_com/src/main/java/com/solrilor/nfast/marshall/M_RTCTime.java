/*
 * Carries four word fields, currenttimehigh, currenttimelow, currenttimenanos and precision, to
 * and from the marshalled form. marshall writes them in that order and the UnmarshallContext
 * constructor reads them in the same order, so adding or reordering a field must change both.
 * Every field is optional: a null is written with M_Word.marshallNull and printed with
 * M_Word.printoutNull.
 */
package com.solrilor.nfast.marshall;

public class M_RTCTime implements Marshallable
{
    public M_Word currenttimehigh;
    public M_Word currenttimelow;
    public M_Word currenttimenanos;
    public M_Word precision;

    /**
     * No member here is required, so this method raises no null-field error of its own.
     */
    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        if(currenttimehigh==null) M_Word.marshallNull(ctx); else currenttimehigh.marshall(ctx);
        if(currenttimelow==null) M_Word.marshallNull(ctx); else currenttimelow.marshall(ctx);
        if(currenttimenanos==null) M_Word.marshallNull(ctx); else currenttimenanos.marshall(ctx);
        if(precision==null) M_Word.marshallNull(ctx); else precision.marshall(ctx);
    }

    public void printout(PrintoutContext ctx)
    {

        ctx.pushIndent(".currenttimehigh");
        if(currenttimehigh==null) M_Word.printoutNull(ctx); else currenttimehigh.printout(ctx);
        ctx.popIndent();

        ctx.pushIndent(".currenttimelow");
        if(currenttimelow==null) M_Word.printoutNull(ctx); else currenttimelow.printout(ctx);
        ctx.popIndent();

        ctx.pushIndent(".currenttimenanos");
        if(currenttimenanos==null) M_Word.printoutNull(ctx); else currenttimenanos.printout(ctx);
        ctx.popIndent();

        ctx.pushIndent(".precision");
        if(precision==null) M_Word.printoutNull(ctx); else precision.printout(ctx);
        ctx.popIndent();
    }

    /**
     * Compares field by field and stops at the first difference. A null field matches only a null
     * field, and any argument that is not an M_RTCTime, null included, returns false.
     */
    public boolean equals(Object x)
    {
        if(!(x instanceof M_RTCTime)) return false;
        M_RTCTime y =(M_RTCTime)x;
        if(currenttimehigh==null) {
                if(y.currenttimehigh!=null) return false;
        } else {
                if(!currenttimehigh.equals(y.currenttimehigh)) return false;
        }
        if(currenttimelow==null) {
                if(y.currenttimelow!=null) return false;
        } else {
                if(!currenttimelow.equals(y.currenttimelow)) return false;
        }
        if(currenttimenanos==null) {
                if(y.currenttimenanos!=null) return false;
        } else {
                if(!currenttimenanos.equals(y.currenttimenanos)) return false;
        }
        if(precision==null) {
                if(y.precision!=null) return false;
        } else {
                if(!precision.equals(y.precision)) return false;
        }
        return true;
    }

    /**
     * Each field's hash enters as x=31*x+h in a long, and the low 32 bits are returned. With only
     * precision non-null and hashing to 5, x stays 0 through the first three steps and ends at 5.
     */
    public int hashCode()
    {
        long x=0;
        x=31*x+(currenttimehigh==null?0:currenttimehigh.hashCode());
        x=31*x+(currenttimelow==null?0:currenttimelow.hashCode());
        x=31*x+(currenttimenanos==null?0:currenttimenanos.hashCode());
        x=31*x+(precision==null?0:precision.hashCode());
        return (int)x;
    }

    public M_RTCTime() { }

    /**
     * Creates a fresh M_Word for every field, so a decoded object has no null fields, even where
     * the sender marshalled a null.
     */
    public M_RTCTime(UnmarshallContext ctx)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        currenttimehigh=new M_Word(ctx);
        currenttimelow=new M_Word(ctx);
        currenttimenanos=new M_Word(ctx);
        precision=new M_Word(ctx);
    }
}
