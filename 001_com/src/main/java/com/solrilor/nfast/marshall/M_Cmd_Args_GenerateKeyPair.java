/*
 * Packs and unpacks the arguments of the GenerateKeyPair command, which carry two ACLs and two
 * optional application data blocks. marshall writes the flags word, then module, params, aclpriv
 * and aclpub, all required to be non-null, then appdatapriv and appdatapub in that order when
 * their bits are set. The UnmarshallContext constructor mirrors this sequence. printout names set
 * flags and dumps each field under an indented label, and equals and hashCode treat all seven
 * fields as the value.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_GenerateKeyPair
    extends M_Cmd_Args
    implements Marshallable
{
    /**
     * flags_appdatapriv and flags_appdatapub each control one trailing block; Certify and
     * PairwiseCheck do not change the layout and appear only in printout's flag names.
     */
    public static final int flags_Certify = 0x0001;
    public static final int flags_appdatapriv = 0x0002;
    public static final int flags_appdatapub = 0x0004;
    public static final int flags_PairwiseCheck = 0x0008;
    public long flags;
    public M_ModuleID module;
    public M_KeyGenParams params;
    public M_ACL aclpriv;
    public M_ACL aclpub;
    public M_AppData appdatapriv; /* present only when flags_appdatapriv is set */
    public M_AppData appdatapub; /* present only when flags_appdatapub is set */

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        this.marshall(ctx, -1);
    }
    
    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
    {
        // -1 selects the default tag
        if (tag != -1 && tag != M_Cmd.GenerateKeyPair) {
            // Raised before any write, so ctx is unchanged when the tag is wrong.
            throw new MarshallTypeError("In M_Cmd_Args_GenerateKeyPair tag not legal value: " + tag);
        }

        // Flags lead the message because the reader needs both appdata bits before it reaches the
        // end.
        ctx.stuffWord(this.flags);
        if (this.module == null) { throw new MarshallTypeError("Field module of M_Cmd_Args_GenerateKeyPair may not be null"); }
        this.module.marshall(ctx);
        if (this.params == null) { throw new MarshallTypeError("Field params of M_Cmd_Args_GenerateKeyPair may not be null"); }
        this.params.marshall(ctx);
        if (this.aclpriv == null) { throw new MarshallTypeError("Field aclpriv of M_Cmd_Args_GenerateKeyPair may not be null"); }
        this.aclpriv.marshall(ctx);
        if (this.aclpub == null) { throw new MarshallTypeError("Field aclpub of M_Cmd_Args_GenerateKeyPair may not be null"); }
        this.aclpub.marshall(ctx);
        // Both optional blocks may be present; with flags 0x0006 appdatapriv is written before
        // appdatapub, and the constructor reads them back in the same order, so swapping these two
        // blocks here alone would mix them up on decode.
        if ((this.flags & flags_appdatapriv) != 0L) {
            this.appdatapriv.marshall(ctx);
        }
        if ((this.flags & flags_appdatapub) != 0L) {
            this.appdatapub.marshall(ctx);
        }
    }

    public void printout(PrintoutContext ctx)
    {
        ctx.print(".flags= ");
        if ((this.flags & flags_Certify) != 0L) { ctx.print("Certify "); }
        if ((this.flags & flags_appdatapriv) != 0L) { ctx.print("appdatapriv "); }
        if ((this.flags & flags_appdatapub) != 0L) { ctx.print("appdatapub "); }
        if ((this.flags & flags_PairwiseCheck) != 0L) { ctx.print("PairwiseCheck "); }
        // With flags 0x0009 this follows 'Certify PairwiseCheck ' and prints 9.
        ctx.print(this.flags);
        ctx.println("");

        ctx.pushIndent(".module");
        this.module.printout(ctx);
        ctx.popIndent();

        ctx.pushIndent(".params");
        this.params.printout(ctx);
        ctx.popIndent();

        ctx.pushIndent(".aclpriv");
        this.aclpriv.printout(ctx);
        ctx.popIndent();

        ctx.pushIndent(".aclpub");
        this.aclpub.printout(ctx);
        ctx.popIndent();

        if ((this.flags & flags_appdatapriv) != 0L) {
            ctx.pushIndent(".appdatapriv");
            this.appdatapriv.printout(ctx);
            ctx.popIndent();
        }
        if ((this.flags & flags_appdatapub) != 0L) {
            ctx.pushIndent(".appdatapub");
            this.appdatapub.printout(ctx);
            ctx.popIndent();
        }
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Args_GenerateKeyPair))
            return false;
        M_Cmd_Args_GenerateKeyPair his_val = (M_Cmd_Args_GenerateKeyPair)o;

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

        if (this.aclpriv == null) {
            if (his_val.aclpriv != null)
                return false;
        } else if (!this.aclpriv.equals(his_val.aclpriv)) {
            return false;
        }

        if (this.aclpub == null) {
            if (his_val.aclpub != null)
                return false;
        } else if (!this.aclpub.equals(his_val.aclpub)) {
            return false;
        }

        // The optional fields are compared regardless of flags; after unmarshalling, an unset bit
        // leaves the matching field null.
        if (this.appdatapriv == null) {
            if (his_val.appdatapriv != null)
                return false;
        } else if (!this.appdatapriv.equals(his_val.appdatapriv)) {
            return false;
        }

        if (this.appdatapub == null) {
            if (his_val.appdatapub != null)
                return false;
        } else if (!this.appdatapub.equals(his_val.appdatapub)) {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        long l;
        l = 0;
        // Seven folds of l*31 + value in a long, truncated to int on return; flags 1 with every
        // object null gives 31^6 = 887503681, which still fits in an int.
        l = ((l*31) + this.flags);
        l = ((l*31) + (this.module == null ? 0 : this.module.hashCode()));
        l = ((l*31) + (this.params == null ? 0 : this.params.hashCode()));
        l = ((l*31) + (this.aclpriv == null ? 0 : this.aclpriv.hashCode()));
        l = ((l*31) + (this.aclpub == null ? 0 : this.aclpub.hashCode()));
        l = ((l*31) + (this.appdatapriv == null ? 0 : this.appdatapriv.hashCode()));
        l = ((l*31) + (this.appdatapub == null ? 0 : this.appdatapub.hashCode()));
        return (int)l;
    }

    public M_Cmd_Args_GenerateKeyPair()
    {
    }

    public M_Cmd_Args_GenerateKeyPair(UnmarshallContext ctx)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Reading flags first is required: the two if-tests below depend on it to know how many
        // M_AppData blocks remain.
        this.flags = ctx.pullWord();
        this.module = new M_ModuleID(ctx);
        this.params = new M_KeyGenParams(ctx);
        this.aclpriv = new M_ACL(ctx);
        this.aclpub = new M_ACL(ctx);
        if ((this.flags & flags_appdatapriv) != 0L) {
            this.appdatapriv = new M_AppData(ctx);
        }
        if ((this.flags & flags_appdatapub) != 0L) {
            this.appdatapub = new M_AppData(ctx);
        }
    }
}
