/*
 * Carries the arguments of a NewEnquiry command: a flags word, an optional version and a required
 * module. marshall writes them in that order, the UnmarshallContext constructor reads them back in
 * the same order, and printout, equals and hashCode cover all three fields.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_NewEnquiry extends M_Cmd_Args implements Marshallable {
    
    public long flags;
    public M_Word version; /* may be null */
    public M_ModuleID module;

    public void marshall(MarshallContext dst) throws MarshallTypeError {
        this.marshall(dst, -1);
    }

    public void marshall(MarshallContext dst, int tag) throws MarshallTypeError {
	// Tag -1 means none was given; otherwise it must be M_Cmd.NewEnquiry.
	if (tag != -1 && tag != M_Cmd.NewEnquiry)
            throw (new MarshallTypeError("In M_Cmd_Args_NewEnquiry tag not legal value: " + tag));
	dst.stuffWord(this.flags);
        // A null version is allowed and is written through M_Word.marshallNull rather than
        // rejected.
        if (this.version == null)
            M_Word.marshallNull(dst);
        else
            this.version.marshall(dst);
        // module has no null form, so a null module aborts marshalling after flags and version are
        // already in dst.
        if (this.module == null)
            throw (new MarshallTypeError("Field module of M_Cmd_Args_NewEnquiry may not be null"));
        this.module.marshall(dst);
    }

    public void printout(PrintoutContext dst) {
        dst.print(".flags= ");
        dst.print(this.flags);
        dst.println("");
        dst.pushIndent(".version");
        if (this.version == null)
            M_Word.printoutNull(dst);
        else
            this.version.printout(dst);
        dst.popIndent();
        dst.pushIndent(".module");
        this.module.printout(dst);
        dst.popIndent();
    }

    public boolean equals(Object other) {
        if (!(other instanceof M_Cmd_Args_NewEnquiry)) return(false);
        M_Cmd_Args_NewEnquiry r = (M_Cmd_Args_NewEnquiry)other;
        if (this.flags != r.flags)
            return(false);
        if (this.version == null) {
            if (r.version != null) return(false);
        } else {
            if (!this.version.equals(r.version)) return(false);
        }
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
        // A null version adds 0 to the hash.
        ret = 31 * ret + (this.version == null ? 0 : this.version.hashCode());
        ret = 31 * ret + (this.module == null ? 0 : this.module.hashCode());
        return(ret);
    }

    public M_Cmd_Args_NewEnquiry() {
        super();
    }

    public M_Cmd_Args_NewEnquiry(UnmarshallContext src) throws UnmarshallNoDataLeft, MarshallTypeError {
	// Order must match marshall: flags, version, then module.
	this.flags = src.pullWord();
        this.version = new M_Word(src);
        this.module = new M_ModuleID(src);
    }

}
