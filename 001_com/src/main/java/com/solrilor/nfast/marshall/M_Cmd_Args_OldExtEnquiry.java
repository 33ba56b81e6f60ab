/*
 * Holds the one optional version word of an OldExtEnquiry command: marshall writes it, going
 * through M_Word.marshallNull when it is null, the UnmarshallContext constructor reads it back,
 * and printout, equals and hashCode all work on that field.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_OldExtEnquiry extends M_Cmd_Args implements Marshallable {
    
    public M_Word version;

    public void marshall(MarshallContext dst) throws MarshallTypeError {
        this.marshall(dst, -1);
    }

    public void marshall(MarshallContext dst, int tag) throws MarshallTypeError {
	// -1 means no tag; any other tag must be M_Cmd.OldExtEnquiry.
	if (tag != -1 && tag != M_Cmd.OldExtEnquiry)
            throw (new MarshallTypeError("In M_Cmd_Args_OldExtEnquiry tag not legal value: " + tag));
        if (this.version == null)
            M_Word.marshallNull(dst);
        else
            this.version.marshall(dst);
    }

    public void printout(PrintoutContext dst) {
        dst.pushIndent(".version");
        // A null version is printed through M_Word.printoutNull instead of failing.
        if (this.version == null)
            M_Word.printoutNull(dst);
        else
            this.version.printout(dst);
        dst.popIndent();
    }

    public boolean equals(Object other) {
        if (!(other instanceof M_Cmd_Args_OldExtEnquiry)) return(false);
        M_Cmd_Args_OldExtEnquiry r = (M_Cmd_Args_OldExtEnquiry)other;
        if (this.version == null) {
            if (r.version != null) return(false);
        } else {
            if (!this.version.equals(r.version)) return(false);
        }
        return(true);
    }

    public int hashCode() {
        int ret = 0;
        ret = 31 * ret + (this.version == null ? 0 : this.version.hashCode());
        return(ret);
    }

    public M_Cmd_Args_OldExtEnquiry() {
        super();
    }

    public M_Cmd_Args_OldExtEnquiry(UnmarshallContext src) throws UnmarshallNoDataLeft, MarshallTypeError {
        // The word is read with no null branch, so a constructed instance always holds a non-null
        // version.
        this.version = new M_Word(src);
    }

}
