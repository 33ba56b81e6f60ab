/*
 * Holds the arguments of an OldEnquiry command, where the flags_module bit of flags says whether a
 * module follows the flags word. marshall writes the flags and then, only when that bit is set,
 * the module; the UnmarshallContext constructor reads under the same test in the same order, and
 * printout shows the module only in that case.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_OldEnquiry extends M_Cmd_Args implements Marshallable {
    public static final int flags_module = 1;
    
    public long flags;
    public M_ModuleID module;

    public void marshall(MarshallContext dst) throws MarshallTypeError {
        this.marshall(dst, -1);
    }

    public void marshall(MarshallContext dst, int tag) throws MarshallTypeError {
	if (tag != -1 && tag != M_Cmd.OldEnquiry)
            throw (new MarshallTypeError("In M_Cmd_Args_OldEnquiry tag not legal value: " + tag));
	dst.stuffWord(this.flags);
	// With flags 0 only the flags word is written; with flags 1 the module follows it.
	if ((this.flags & M_Cmd_Args_OldEnquiry.flags_module) != 0)
            this.module.marshall(dst);
    }

    public void printout(PrintoutContext dst) {
        dst.print(".flags= ");
        if ((this.flags & M_Cmd_Args_OldEnquiry.flags_module) != 0)
            dst.print("module ");
        dst.print(this.flags);
        dst.println("");
	if ((this.flags & M_Cmd_Args_OldEnquiry.flags_module) != 0) {
            dst.pushIndent(".module");
            this.module.printout(dst);
            dst.popIndent();
	}
    }

    public boolean equals(Object other) {
        if (!(other instanceof M_Cmd_Args_OldEnquiry)) return(false);
        M_Cmd_Args_OldEnquiry r = (M_Cmd_Args_OldEnquiry)other;
        if (this.flags != r.flags)
            return(false);
        // module is compared even when the flags_module bit is clear.
        if (this.module == null) {
            if (r.module != null) return(false);
        } else {
            if (!this.module.equals(r.module)) return(false);
        }
        return(true);
    }

    public int hashCode() {
        int ret = 0;
        ret = 31 * ret + (int)this.flags;
        ret = 31 * ret + (this.module == null ? 0 : this.module.hashCode());
        return(ret);
    }

    public M_Cmd_Args_OldEnquiry() {
        super();
    }

    public M_Cmd_Args_OldEnquiry(UnmarshallContext src) throws UnmarshallNoDataLeft, MarshallTypeError {
	this.flags = src.pullWord();
	// When the bit is clear, module stays null.
	if ((this.flags & M_Cmd_Args_OldEnquiry.flags_module) != 0)
            this.module = new M_ModuleID(src);
    }

}
