/*
 * Holds the one key identifier argument of GetAppData and converts it to and from the wire form,
 * with printout, equals and hashCode over that same field. marshall writes nothing but the key
 * after the tag check and throws MarshallTypeError if it is null. The UnmarshallContext
 * constructor reads one M_KeyID back.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_GetAppData
    extends M_Cmd_Args
    implements Marshallable
{
    public M_KeyID key;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        this.marshall(ctx, -1);
    }
    
    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
    {
        // -1 selects the default tag
        if (tag != -1 && tag != M_Cmd.GetAppData) {
            throw new MarshallTypeError("In M_Cmd_Args_GetAppData tag not legal value: " + tag);
        }

        // A null key fails here, after the tag check, before anything reaches ctx.
        if (this.key == null) { throw new MarshallTypeError("Field key of M_Cmd_Args_GetAppData may not be null"); }
        this.key.marshall(ctx);
    }

    public void printout(PrintoutContext ctx)
    {
        ctx.pushIndent(".key");
        this.key.printout(ctx);
        ctx.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Args_GetAppData))
            return false;
        M_Cmd_Args_GetAppData his_val = (M_Cmd_Args_GetAppData)o;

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
        // The result is the key's hash, or 0 when key is null.
        l = ((l*31) + (this.key == null ? 0 : this.key.hashCode()));
        return (int)l;
    }

    public M_Cmd_Args_GetAppData()
    {
    }

    public M_Cmd_Args_GetAppData(UnmarshallContext ctx)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        this.key = new M_KeyID(ctx);
    }
}
