/*
 * Holds the single flags word of a NewClient command, writes it with marshall and reads it back
 * with the UnmarshallContext constructor; printout, equals and hashCode all work on that one
 * field.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_NewClient extends M_Cmd_Args implements Marshallable {
    
    public long flags;

    public void marshall(MarshallContext dst) throws MarshallTypeError {
        this.marshall(dst, -1);
    }

    public void marshall(MarshallContext dst, int tag) throws MarshallTypeError {
	// -1 means no tag; any other tag must be M_Cmd.NewClient.
	if (tag != -1 && tag != M_Cmd.NewClient)
            throw (new MarshallTypeError("In M_Cmd_Args_NewClient tag not legal value: " + tag));
	dst.stuffWord(this.flags);
    }

    public void printout(PrintoutContext dst) {
        dst.print(".flags= ");
        dst.print(this.flags);
        dst.println("");
    }

    public boolean equals(Object other) {
        if (!(other instanceof M_Cmd_Args_NewClient)) return(false);
        M_Cmd_Args_NewClient r = (M_Cmd_Args_NewClient)other;
        if (this.flags != r.flags)
            return(false);
        return(true);
    }

    public int hashCode() {
        int ret = 0;
        // Only the low 32 bits of flags reach the hash.
        ret = 31 * ret + (int)this.flags;
        return(ret);
    }

    public M_Cmd_Args_NewClient() {
        super();
    }

    public M_Cmd_Args_NewClient(UnmarshallContext src) throws UnmarshallNoDataLeft, MarshallTypeError {
	this.flags = src.pullWord();
    }

}
