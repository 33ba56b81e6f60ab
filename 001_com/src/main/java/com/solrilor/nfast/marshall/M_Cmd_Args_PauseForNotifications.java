/*
 * Carries the arguments of a PauseForNotifications command: a required module, a flags word and an
 * optional ms word. marshall writes them in that order, handing a null ms to M_Word.marshallNull,
 * and the UnmarshallContext constructor reads them back in the same order. printout, equals and
 * hashCode cover all three fields.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_PauseForNotifications extends M_Cmd_Args implements Marshallable {
    
    public M_ModuleID module;
    public long flags;
    public M_Word ms; /* may be null */

    public void marshall(MarshallContext dst) throws MarshallTypeError {
        this.marshall(dst, -1);
    }

    public void marshall(MarshallContext dst, int tag) throws MarshallTypeError {
	// Tag -1 means none was given; any other value must equal M_Cmd.PauseForNotifications.
	if (tag != -1 && tag != M_Cmd.PauseForNotifications)
            throw (new MarshallTypeError("In M_Cmd_Args_PauseForNotifications tag not legal value: " + tag));
        // Only module is checked for null, and the check runs before any word is written, so a
        // refused call writes nothing to dst.
        if (this.module == null)
            throw (new MarshallTypeError("Field module of M_Cmd_Args_PauseForNotifications may not be null"));
        this.module.marshall(dst);
	dst.stuffWord(this.flags);
        // ms may be null and is then written through M_Word.marshallNull.
        if (this.ms == null)
            M_Word.marshallNull(dst);
        else
            this.ms.marshall(dst);
    }

    public void printout(PrintoutContext dst) {
        dst.pushIndent(".module");
        this.module.printout(dst);
        dst.popIndent();
        dst.print(".flags= ");
        dst.print(this.flags);
        dst.println("");
        dst.pushIndent(".ms");
        if (this.ms == null)
            M_Word.printoutNull(dst);
        else
            this.ms.printout(dst);
        dst.popIndent();
    }

    public boolean equals(Object other) {
        if (!(other instanceof M_Cmd_Args_PauseForNotifications)) return(false);
        M_Cmd_Args_PauseForNotifications r = (M_Cmd_Args_PauseForNotifications)other;
        if (this.module == null) {
            if (r.module != null) return(false);
        } else {
            if (!this.module.equals(r.module)) return(false);
        }
        if (this.flags != r.flags)
            return(false);
        if (this.ms == null) {
            if (r.ms != null) return(false);
        } else {
            if (!this.ms.equals(r.ms)) return(false);
        }
        return(true);
    }

    public int hashCode() {
        int ret = 0;
        ret = 31 * ret + (this.module == null ? 0 : this.module.hashCode());
        // flags contributes only its low 32 bits to the hash.
        ret = 31 * ret + (int)this.flags;
        ret = 31 * ret + (this.ms == null ? 0 : this.ms.hashCode());
        return(ret);
    }

    public M_Cmd_Args_PauseForNotifications() {
        super();
    }

    public M_Cmd_Args_PauseForNotifications(UnmarshallContext src) throws UnmarshallNoDataLeft, MarshallTypeError {
        this.module = new M_ModuleID(src);
	this.flags = src.pullWord();
        this.ms = new M_Word(src);
    }

}
