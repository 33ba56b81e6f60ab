/*
 * Wraps the one lenbytes word argument of GenerateRandom for marshalling, printing and value
 * comparison. marshall writes only that word, deferring to M_Word.marshallNull when it is null,
 * and the UnmarshallContext constructor reads exactly one M_Word back.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_GenerateRandom
    extends M_Cmd_Args
    implements Marshallable
{
    public M_Word lenbytes;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        this.marshall(ctx, -1);
    }
    
    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
    {
        // -1 selects the default tag
        if (tag != -1 && tag != M_Cmd.GenerateRandom) {
            // The tag is checked first, so a wrong tag throws with nothing written.
            throw new MarshallTypeError("In M_Cmd_Args_GenerateRandom tag not legal value: " + tag);
        }

        if (this.lenbytes == null) {
            M_Word.marshallNull(ctx);
        } else {
            this.lenbytes.marshall(ctx);
        }
    }

    public void printout(PrintoutContext ctx)
    {
        ctx.pushIndent(".lenbytes");
        // printout keeps the '.lenbytes' indent even for null, leaving the null rendering to
        // M_Word.printoutNull.
        if (this.lenbytes == null) {
            M_Word.printoutNull(ctx);
        } else {
            this.lenbytes.printout(ctx);
        }
        ctx.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Args_GenerateRandom))
            return false;
        M_Cmd_Args_GenerateRandom his_val = (M_Cmd_Args_GenerateRandom)o;

        if (this.lenbytes == null) {
            if (his_val.lenbytes != null)
                return false;
        } else if (!this.lenbytes.equals(his_val.lenbytes)) {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        long l;
        l = 0;
        // l starts at 0, so 0*31 + hash leaves the result equal to lenbytes' hash, or 0 for null.
        l = ((l*31) + (this.lenbytes == null ? 0 : this.lenbytes.hashCode()));
        return (int)l;
    }

    public M_Cmd_Args_GenerateRandom()
    {
    }

    public M_Cmd_Args_GenerateRandom(UnmarshallContext ctx)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        this.lenbytes = new M_Word(ctx);
    }
}
