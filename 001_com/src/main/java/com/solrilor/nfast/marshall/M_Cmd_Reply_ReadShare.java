/*
 * Carries the reply to ReadShare as one M_Word, sharesleft, which is moved to and from the context
 * with no tag or length of its own.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_ReadShare extends M_Cmd_Reply implements Marshallable {
	public M_Word sharesleft;

	public M_Cmd_Reply_ReadShare() {
	}

	public M_Cmd_Reply_ReadShare(UnmarshallContext context) throws UnmarshallNoDataLeft, MarshallTypeError {
		super();
		this.sharesleft = new M_Word(context);
	}

	public void marshall(MarshallContext context) throws MarshallTypeError {
		marshall(context, -1);
	}

	public void marshall(MarshallContext context, int tag) throws MarshallTypeError {
		// The one-argument overload passes -1, which skips this check. Any tag other than
		// ReadShare throws before anything is written.
		if (tag != -1 && tag != M_Cmd.ReadShare) throw new MarshallTypeError("In M_Cmd_Reply_ReadShare tag not legal value: " + tag);
		// A null sharesleft is written through M_Word.marshallNull and printed through
		// M_Word.printoutNull, rather than being treated as an error.
		if (this.sharesleft == null) M_Word.marshallNull(context);
		else this.sharesleft.marshall(context);
	}

	public void printout(PrintoutContext context) {
		context.pushIndent(".sharesleft");
		if (this.sharesleft == null) M_Word.printoutNull(context);
		else this.sharesleft.printout(context);
		context.popIndent();
	}

	public boolean equals(Object o) {
		if (!(o instanceof M_Cmd_Reply_ReadShare)) { return false; }
		M_Cmd_Reply_ReadShare p = (M_Cmd_Reply_ReadShare)o;
		if (this.sharesleft == null) {
			if (p.sharesleft != null) return false;
		} else if (!this.sharesleft.equals(p.sharesleft)) { return false; }
		return true;
	}

	public int hashCode() {
		long hc = 0;
		hc = 31 * hc + ((this.sharesleft == null) ? 0 : this.sharesleft.hashCode());
		return (int)hc;
	}

}
