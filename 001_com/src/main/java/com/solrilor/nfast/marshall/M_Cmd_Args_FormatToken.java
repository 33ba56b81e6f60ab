/*
 * Holds the arguments of the FormatToken command and converts them to and from the wire form
 * through MarshallContext and UnmarshallContext. Writing puts the flags word first, then the
 * token, then the auth_key hash only when the flags_auth_key bit is set. The unmarshalling
 * constructor reads the same fields in the same order, so the two must change together. printout,
 * equals and hashCode give a readable dump and value comparison over the same three fields.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_FormatToken
    extends M_Cmd_Args
    implements Marshallable
{
    /**
     * Bit in flags that says an auth_key hash follows the token on the wire; marshall writes the
     * other bits of flags unchanged.
     */
    public static final int flags_auth_key = 0x0001;
    public long flags;
    public M_PhysToken token;
    public M_KMHash auth_key; /* present only when flags_auth_key is set */

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        this.marshall(ctx, -1);
    }
    
    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
    {
        // -1 selects the default tag
        if (tag != -1 && tag != M_Cmd.FormatToken) {
            // The tag is rejected before any stuffWord call, so nothing has been written to ctx
            // when this is thrown.
            throw new MarshallTypeError("In M_Cmd_Args_FormatToken tag not legal value: " + tag);
        }

        ctx.stuffWord(this.flags);
        if (this.token == null) { throw new MarshallTypeError("Field token of M_Cmd_Args_FormatToken may not be null"); }
        this.token.marshall(ctx);
        // The flag, not whether auth_key is null, decides if the hash is written, which keeps the
        // output in step with what the constructor expects to read.
        if ((this.flags & flags_auth_key) != 0L) {
            this.auth_key.marshall(ctx);
        }
    }

    public void printout(PrintoutContext ctx)
    {
        ctx.print(".flags= ");
        if ((this.flags & flags_auth_key) != 0L) { ctx.print("auth_key "); }
        ctx.print(this.flags);
        ctx.println("");

        ctx.pushIndent(".token");
        this.token.printout(ctx);
        ctx.popIndent();

        if ((this.flags & flags_auth_key) != 0L) {
            ctx.pushIndent(".auth_key");
            this.auth_key.printout(ctx);
            ctx.popIndent();
        }
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Args_FormatToken))
            return false;
        M_Cmd_Args_FormatToken his_val = (M_Cmd_Args_FormatToken)o;

        if (this.flags != his_val.flags)
            return false;

        if (this.token == null) {
            if (his_val.token != null)
                return false;
        } else if (!this.token.equals(his_val.token)) {
            return false;
        }

        if (this.auth_key == null) {
            if (his_val.auth_key != null)
                return false;
        } else if (!this.auth_key.equals(his_val.auth_key)) {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        long l;
        l = 0;
        // Each field is folded as l*31 + value in a long and cast to int on return; flags 1 with
        // both objects null gives ((0*31+1)*31+0)*31+0 = 961.
        l = ((l*31) + this.flags);
        l = ((l*31) + (this.token == null ? 0 : this.token.hashCode()));
        l = ((l*31) + (this.auth_key == null ? 0 : this.auth_key.hashCode()));
        return (int)l;
    }

    public M_Cmd_Args_FormatToken()
    {
    }

    public M_Cmd_Args_FormatToken(UnmarshallContext ctx)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        this.flags = ctx.pullWord();
        this.token = new M_PhysToken(ctx);
        if ((this.flags & flags_auth_key) != 0L) {
            this.auth_key = new M_KMHash(ctx);
        }
    }
}
