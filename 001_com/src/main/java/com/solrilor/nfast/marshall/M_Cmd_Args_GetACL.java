/*
 * Carries the GetACL arguments, a flags word and a key identifier, and converts them to and from
 * the wire form. marshall writes flags then key, refusing a null key, and the UnmarshallContext
 * constructor reads them in that same order. No flag bit is named or changes the layout here.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_GetACL
    extends M_Cmd_Args
    implements Marshallable
{
    public long flags;
    public M_KeyID key;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        this.marshall(ctx, -1);
    }
    
    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
    {
        // -1 selects the default tag
        if (tag != -1 && tag != M_Cmd.GetACL) {
            throw new MarshallTypeError("In M_Cmd_Args_GetACL tag not legal value: " + tag);
        }

        // Flags are written unconditionally and unchecked; printout below shows them only as a
        // number.
        ctx.stuffWord(this.flags);

        if (this.key == null) { throw new MarshallTypeError("Field key of M_Cmd_Args_GetACL may not be null"); }
        this.key.marshall(ctx);
    }

    public void printout(PrintoutContext ctx)
    {
        ctx.print(".flags= ");
        ctx.print(this.flags);
        ctx.println("");

        ctx.pushIndent(".key");
        this.key.printout(ctx);
        ctx.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Args_GetACL))
            return false;
        M_Cmd_Args_GetACL his_val = (M_Cmd_Args_GetACL)o;

        if (this.flags != his_val.flags)
            return false;

        if (this.key == null) {
            if (his_val.key != null)
                return false;
        } else if (!this.key.equals(his_val.key)) {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        long l;
        l = 0;
        // flags 3 with a null key gives (0*31+3)*31+0 = 93.
        l = ((l*31) + this.flags);
        l = ((l*31) + (this.key == null ? 0 : this.key.hashCode()));
        return (int)l;
    }

    public M_Cmd_Args_GetACL()
    {
    }

    public M_Cmd_Args_GetACL(UnmarshallContext ctx)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Order matches marshall: the flags word comes off ctx before the M_KeyID.
        this.flags = ctx.pullWord();
        this.key = new M_KeyID(ctx);
    }
}
