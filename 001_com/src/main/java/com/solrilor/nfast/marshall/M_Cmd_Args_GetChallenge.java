/*
 * Holds the single module identifier argument of GetChallenge and converts it to and from the wire
 * form. marshall checks the tag, refuses a null module and writes it. The UnmarshallContext
 * constructor reads one M_ModuleID, so a decoded object always has a non-null module.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_GetChallenge
    extends M_Cmd_Args
    implements Marshallable
{
    public M_ModuleID module;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        this.marshall(ctx, -1);
    }
    
    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
    {
        // -1 selects the default tag
        if (tag != -1 && tag != M_Cmd.GetChallenge) {
            throw new MarshallTypeError("In M_Cmd_Args_GetChallenge tag not legal value: " + tag);
        }

        // Null is rejected with MarshallTypeError before writing, so ctx gets either the whole
        // module or nothing from this class.
        if (this.module == null) { throw new MarshallTypeError("Field module of M_Cmd_Args_GetChallenge may not be null"); }
        this.module.marshall(ctx);
    }

    public void printout(PrintoutContext ctx)
    {
        ctx.pushIndent(".module");
        this.module.printout(ctx);
        ctx.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Args_GetChallenge))
            return false;
        M_Cmd_Args_GetChallenge his_val = (M_Cmd_Args_GetChallenge)o;

        if (this.module == null) {
            if (his_val.module != null)
                return false;
        } else if (!this.module.equals(his_val.module)) {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        long l;
        l = 0;
        // Equal modules give equal hashes; a null module hashes to 0.
        l = ((l*31) + (this.module == null ? 0 : this.module.hashCode()));
        return (int)l;
    }

    public M_Cmd_Args_GetChallenge()
    {
    }

    public M_Cmd_Args_GetChallenge(UnmarshallContext ctx)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        this.module = new M_ModuleID(ctx);
    }
}
