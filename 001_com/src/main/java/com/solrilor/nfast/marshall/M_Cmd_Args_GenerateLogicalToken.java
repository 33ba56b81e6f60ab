/*
 * Holds the three arguments of GenerateLogicalToken, a module, an M_KMHash and token parameters,
 * and converts them to and from the wire form. There is no flags word and no optional field.
 * marshall writes module, hkm and params in that order after checking each is non-null, and the
 * UnmarshallContext constructor reads them back in the same order. printout, equals and hashCode
 * work on the same three fields.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_GenerateLogicalToken
    extends M_Cmd_Args
    implements Marshallable
{
    public M_ModuleID module;
    public M_KMHash hkm;
    public M_TokenParams params;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        this.marshall(ctx, -1);
    }
    
    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
    {
        // -1 selects the default tag
        if (tag != -1 && tag != M_Cmd.GenerateLogicalToken) {
            // Thrown before any field is written, so a wrong tag leaves nothing half-marshalled in
            // ctx.
            throw new MarshallTypeError("In M_Cmd_Args_GenerateLogicalToken tag not legal value: " + tag);
        }

        // Each null check sits right before its write, so a null hkm throws after module has
        // already been written to ctx.
        if (this.module == null) { throw new MarshallTypeError("Field module of M_Cmd_Args_GenerateLogicalToken may not be null"); }
        this.module.marshall(ctx);
        if (this.hkm == null) { throw new MarshallTypeError("Field hkm of M_Cmd_Args_GenerateLogicalToken may not be null"); }
        this.hkm.marshall(ctx);
        if (this.params == null) { throw new MarshallTypeError("Field params of M_Cmd_Args_GenerateLogicalToken may not be null"); }
        this.params.marshall(ctx);
    }

    public void printout(PrintoutContext ctx)
    {
        ctx.pushIndent(".module");
        this.module.printout(ctx);
        ctx.popIndent();

        ctx.pushIndent(".hkm");
        this.hkm.printout(ctx);
        ctx.popIndent();

        ctx.pushIndent(".params");
        this.params.printout(ctx);
        ctx.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Args_GenerateLogicalToken))
            return false;
        M_Cmd_Args_GenerateLogicalToken his_val = (M_Cmd_Args_GenerateLogicalToken)o;

        if (this.module == null) {
            if (his_val.module != null)
                return false;
        } else if (!this.module.equals(his_val.module)) {
            return false;
        }

        if (this.hkm == null) {
            if (his_val.hkm != null)
                return false;
        } else if (!this.hkm.equals(his_val.hkm)) {
            return false;
        }

        if (this.params == null) {
            if (his_val.params != null)
                return false;
        } else if (!this.params.equals(his_val.params)) {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        long l;
        l = 0;
        // With all three fields null the hash is 0; otherwise each is folded as l*31 + hash, so
        // module's hash is multiplied by 961 in the result.
        l = ((l*31) + (this.module == null ? 0 : this.module.hashCode()));
        l = ((l*31) + (this.hkm == null ? 0 : this.hkm.hashCode()));
        l = ((l*31) + (this.params == null ? 0 : this.params.hashCode()));
        return (int)l;
    }

    public M_Cmd_Args_GenerateLogicalToken()
    {
    }

    public M_Cmd_Args_GenerateLogicalToken(UnmarshallContext ctx)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        this.module = new M_ModuleID(ctx);
        this.hkm = new M_KMHash(ctx);
        this.params = new M_TokenParams(ctx);
    }
}
