/*
 * Carries four word fields, clients, queue, outstanding and servwait, to and from the marshalled
 * form. marshall writes them in that order and the UnmarshallContext constructor reads them in the
 * same order. None is required: null fields are marshalled with M_Word.marshallNull and printed
 * with M_Word.printoutNull, equals matches null only with null, and hashCode counts null as 0.
 */
package com.solrilor.nfast.marshall;

public class M_ServerStatsStatus1 implements Marshallable
{
    public M_Word clients;
    public M_Word queue;
    public M_Word outstanding;
    public M_Word servwait;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        if(clients==null) M_Word.marshallNull(ctx); else clients.marshall(ctx);
        if(queue==null) M_Word.marshallNull(ctx); else queue.marshall(ctx);
        if(outstanding==null) M_Word.marshallNull(ctx); else outstanding.marshall(ctx);
        if(servwait==null) M_Word.marshallNull(ctx); else servwait.marshall(ctx);
    }

    /**
     * Each field's output sits between a pushIndent carrying its label and a matching popIndent,
     * so the pairs must stay balanced when fields are added.
     */
    public void printout(PrintoutContext ctx)
    {

        ctx.pushIndent(".clients");
        if(clients==null) M_Word.printoutNull(ctx); else clients.printout(ctx);
        ctx.popIndent();

        ctx.pushIndent(".queue");
        if(queue==null) M_Word.printoutNull(ctx); else queue.printout(ctx);
        ctx.popIndent();

        ctx.pushIndent(".outstanding");
        if(outstanding==null) M_Word.printoutNull(ctx); else outstanding.printout(ctx);
        ctx.popIndent();

        ctx.pushIndent(".servwait");
        if(servwait==null) M_Word.printoutNull(ctx); else servwait.printout(ctx);
        ctx.popIndent();
    }

    public boolean equals(Object x)
    {
        if(!(x instanceof M_ServerStatsStatus1)) return false;
        M_ServerStatsStatus1 y =(M_ServerStatsStatus1)x;
        if(clients==null) {
                if(y.clients!=null) return false;
        } else {
                if(!clients.equals(y.clients)) return false;
        }
        if(queue==null) {
                if(y.queue!=null) return false;
        } else {
                if(!queue.equals(y.queue)) return false;
        }
        if(outstanding==null) {
                if(y.outstanding!=null) return false;
        } else {
                if(!outstanding.equals(y.outstanding)) return false;
        }
        if(servwait==null) {
                if(y.servwait!=null) return false;
        } else {
                if(!servwait.equals(y.servwait)) return false;
        }
        return true;
    }

    /**
     * Worked example with clients hashing to 1, queue hashing to 2 and the rest null: x is 1, then
     * 31+2 = 33, then 1023, then 31713, which is returned unchanged.
     */
    public int hashCode()
    {
        long x=0;
        x=31*x+(clients==null?0:clients.hashCode());
        x=31*x+(queue==null?0:queue.hashCode());
        x=31*x+(outstanding==null?0:outstanding.hashCode());
        x=31*x+(servwait==null?0:servwait.hashCode());
        return (int)x;
    }

    public M_ServerStatsStatus1() { }

    /**
     * Pulls the four words in the order marshall writes them, and leaves no field null.
     */
    public M_ServerStatsStatus1(UnmarshallContext ctx)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        clients=new M_Word(ctx);
        queue=new M_Word(ctx);
        outstanding=new M_Word(ctx);
        servwait=new M_Word(ctx);
    }
}
