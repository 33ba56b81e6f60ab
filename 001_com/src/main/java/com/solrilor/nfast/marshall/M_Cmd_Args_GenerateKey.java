/*
 * Carries the arguments of the GenerateKey command and moves them between objects and the wire
 * form. marshall writes the flags word, then module, params and acl, each of which must be
 * non-null, then appdata only when flags_appdata is set. The UnmarshallContext constructor reads
 * them back in that exact order and uses the flags it has just read to decide whether appdata
 * follows. printout lists set flag names before the raw number, while equals and hashCode cover
 * every field.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_GenerateKey
    extends M_Cmd_Args
    implements Marshallable
{
    /**
     * Of the three flag bits only flags_appdata changes the layout; Certify and PairwiseCheck
     * travel inside the flags word and are only named by printout.
     */
    public static final int flags_Certify = 0x0001;
    public static final int flags_appdata = 0x0002;
    public static final int flags_PairwiseCheck = 0x0004;
    public long flags;
    public M_ModuleID module;
    public M_KeyGenParams params;
    public M_ACL acl;
    public M_AppData appdata; /* present only when flags_appdata is set */

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        this.marshall(ctx, -1);
    }
    
    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
    {
        // -1 selects the default tag
        if (tag != -1 && tag != M_Cmd.GenerateKey) {
            // Thrown before anything is stuffed, so a wrong tag leaves ctx untouched.
            throw new MarshallTypeError("In M_Cmd_Args_GenerateKey tag not legal value: " + tag);
        }

        // Flags go first because a reader needs them to know whether appdata is present at the
        // end.
        ctx.stuffWord(this.flags);
        if (this.module == null) { throw new MarshallTypeError("Field module of M_Cmd_Args_GenerateKey may not be null"); }
        this.module.marshall(ctx);
        if (this.params == null) { throw new MarshallTypeError("Field params of M_Cmd_Args_GenerateKey may not be null"); }
        this.params.marshall(ctx);
        if (this.acl == null) { throw new MarshallTypeError("Field acl of M_Cmd_Args_GenerateKey may not be null"); }
        this.acl.marshall(ctx);
        if ((this.flags & flags_appdata) != 0L) {
            this.appdata.marshall(ctx);
        }
    }

    public void printout(PrintoutContext ctx)
    {
        ctx.print(".flags= ");
        if ((this.flags & flags_Certify) != 0L) { ctx.print("Certify "); }
        if ((this.flags & flags_appdata) != 0L) { ctx.print("appdata "); }
        if ((this.flags & flags_PairwiseCheck) != 0L) { ctx.print("PairwiseCheck "); }
        // Flag names come before the number, so flags 0x0003 prints as '.flags= Certify appdata
        // 3'.
        ctx.print(this.flags);
        ctx.println("");

        ctx.pushIndent(".module");
        this.module.printout(ctx);
        ctx.popIndent();

        ctx.pushIndent(".params");
        this.params.printout(ctx);
        ctx.popIndent();

        ctx.pushIndent(".acl");
        this.acl.printout(ctx);
        ctx.popIndent();

        if ((this.flags & flags_appdata) != 0L) {
            ctx.pushIndent(".appdata");
            this.appdata.printout(ctx);
            ctx.popIndent();
        }
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Args_GenerateKey))
            return false;
        M_Cmd_Args_GenerateKey his_val = (M_Cmd_Args_GenerateKey)o;

        if (this.flags != his_val.flags)
            return false;

        if (this.module == null) {
            if (his_val.module != null)
                return false;
        } else if (!this.module.equals(his_val.module)) {
            return false;
        }

        if (this.params == null) {
            if (his_val.params != null)
                return false;
        } else if (!this.params.equals(his_val.params)) {
            return false;
        }

        if (this.acl == null) {
            if (his_val.acl != null)
                return false;
        } else if (!this.acl.equals(his_val.acl)) {
            return false;
        }

        // appdata is compared whatever the flags say; an object built by the unmarshalling
        // constructor with the flag clear has appdata null.
        if (this.appdata == null) {
            if (his_val.appdata != null)
                return false;
        } else if (!this.appdata.equals(his_val.appdata)) {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        long l;
        l = 0;
        // Each field is folded as l*31 + value in a long and only the low 32 bits are returned;
        // for flags 2 with all objects null the steps give 2, 62, 1922, 59582 and finally 1847042.
        l = ((l*31) + this.flags);
        l = ((l*31) + (this.module == null ? 0 : this.module.hashCode()));
        l = ((l*31) + (this.params == null ? 0 : this.params.hashCode()));
        l = ((l*31) + (this.acl == null ? 0 : this.acl.hashCode()));
        l = ((l*31) + (this.appdata == null ? 0 : this.appdata.hashCode()));
        return (int)l;
    }

    public M_Cmd_Args_GenerateKey()
    {
    }

    public M_Cmd_Args_GenerateKey(UnmarshallContext ctx)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        this.flags = ctx.pullWord();
        this.module = new M_ModuleID(ctx);
        this.params = new M_KeyGenParams(ctx);
        this.acl = new M_ACL(ctx);
        if ((this.flags & flags_appdata) != 0L) {
            this.appdata = new M_AppData(ctx);
        }
    }
}
