/*
 * Wraps the one argument of a NoOp command, the target module, writing it with marshall and
 * reading it back with the UnmarshallContext constructor; printout, equals and hashCode use the
 * same single field.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_NoOp extends M_Cmd_Args implements Marshallable {
    
    public M_ModuleID module;

    public void marshall(MarshallContext dst) throws MarshallTypeError {
        this.marshall(dst, -1);
    }

    public void marshall(MarshallContext dst, int tag) throws MarshallTypeError {
	// -1 stands for no tag; any other tag must be M_Cmd.NoOp.
	if (tag != -1 && tag != M_Cmd.NoOp)
            throw (new MarshallTypeError("In M_Cmd_Args_NoOp tag not legal value: " + tag));
        // module is required, so null is refused with MarshallTypeError before anything is
        // written.
        if (this.module == null)
            throw (new MarshallTypeError("Field module of M_Cmd_Args_NoOp may not be null"));
        this.module.marshall(dst);
    }

    public void printout(PrintoutContext dst) {
        dst.pushIndent(".module");
        this.module.printout(dst);
        dst.popIndent();
    }

    public boolean equals(Object other) {
        if (!(other instanceof M_Cmd_Args_NoOp)) return(false);
        M_Cmd_Args_NoOp r = (M_Cmd_Args_NoOp)other;
        // Two instances whose modules are both null are equal.
        if (this.module == null) {
            if (r.module != null) return(false);
        } else {
            if (!this.module.equals(r.module)) return(false);
        }
        return(true);
    }

    public int hashCode() {
        int ret = 0;
        ret = 31 * ret + (this.module == null ? 0 : this.module.hashCode());
        return(ret);
    }

    public M_Cmd_Args_NoOp() {
        super();
    }

    public M_Cmd_Args_NoOp(UnmarshallContext src) throws UnmarshallNoDataLeft, MarshallTypeError {
        this.module = new M_ModuleID(src);
    }

}
