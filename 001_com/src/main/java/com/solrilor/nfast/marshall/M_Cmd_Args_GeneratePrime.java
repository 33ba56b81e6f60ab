/*
 * Carries the single lenbits word argument of GeneratePrime, marshalling it, printing it and
 * comparing it. A null lenbits is not an error: marshall and printout hand that case to M_Word's
 * static null helpers instead. The UnmarshallContext constructor always builds a new M_Word.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_GeneratePrime
    extends M_Cmd_Args
    implements Marshallable
{
    public M_Word lenbits;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        this.marshall(ctx, -1);
    }
    
    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
    {
        // -1 selects the default tag
        if (tag != -1 && tag != M_Cmd.GeneratePrime) {
            throw new MarshallTypeError("In M_Cmd_Args_GeneratePrime tag not legal value: " + tag);
        }

        // Unlike the required fields of other argument classes, a null here is passed to
        // M_Word.marshallNull rather than rejected.
        if (this.lenbits == null) {
            M_Word.marshallNull(ctx);
        } else {
            this.lenbits.marshall(ctx);
        }
    }

    public void printout(PrintoutContext ctx)
    {
        ctx.pushIndent(".lenbits");
        if (this.lenbits == null) {
            M_Word.printoutNull(ctx);
        } else {
            this.lenbits.printout(ctx);
        }
        ctx.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Args_GeneratePrime))
            return false;
        M_Cmd_Args_GeneratePrime his_val = (M_Cmd_Args_GeneratePrime)o;

        if (this.lenbits == null) {
            if (his_val.lenbits != null)
                return false;
        } else if (!this.lenbits.equals(his_val.lenbits)) {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        long l;
        l = 0;
        // Single fold from 0, so the result is lenbits' own hash, or 0 when it is null.
        l = ((l*31) + (this.lenbits == null ? 0 : this.lenbits.hashCode()));
        return (int)l;
    }

    public M_Cmd_Args_GeneratePrime()
    {
    }

    public M_Cmd_Args_GeneratePrime(UnmarshallContext ctx)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        this.lenbits = new M_Word(ctx);
    }
}
