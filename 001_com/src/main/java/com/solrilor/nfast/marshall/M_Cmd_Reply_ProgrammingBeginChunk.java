/*
 * Carries the reply to ProgrammingBeginChunk as one M_Word field, maxblocksize, which is read and
 * written directly with no length or tag of its own.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_ProgrammingBeginChunk extends M_Cmd_Reply implements Marshallable {
	public M_Word maxblocksize;

	public M_Cmd_Reply_ProgrammingBeginChunk() {
	}

	public M_Cmd_Reply_ProgrammingBeginChunk(UnmarshallContext context) throws UnmarshallNoDataLeft, MarshallTypeError {
		super();
		this.maxblocksize = new M_Word(context);
	}

	public void marshall(MarshallContext context) throws MarshallTypeError {
		marshall(context, -1);
	}

	public void marshall(MarshallContext context, int tag) throws MarshallTypeError {
		// A tag of -1, as passed by the one-argument overload, skips the check. Any other tag must
		// be ProgrammingBeginChunk, and the check runs before anything is written to the context.
		if (tag != -1 && tag != M_Cmd.ProgrammingBeginChunk) throw new MarshallTypeError("In M_Cmd_Reply_ProgrammingBeginChunk tag not legal value: " + tag);
		// A null maxblocksize is not rejected: M_Word.marshallNull writes whatever M_Word emits
		// for null. printout likewise defers to M_Word.printoutNull.
		if (this.maxblocksize == null) M_Word.marshallNull(context);
		else this.maxblocksize.marshall(context);
	}

	public void printout(PrintoutContext context) {
		context.pushIndent(".maxblocksize");
		if (this.maxblocksize == null) M_Word.printoutNull(context);
		else this.maxblocksize.printout(context);
		context.popIndent();
	}

	public boolean equals(Object o) {
		if (!(o instanceof M_Cmd_Reply_ProgrammingBeginChunk)) { return false; }
		M_Cmd_Reply_ProgrammingBeginChunk p = (M_Cmd_Reply_ProgrammingBeginChunk)o;
		if (this.maxblocksize == null) {
			if (p.maxblocksize != null) return false;
		} else if (!this.maxblocksize.equals(p.maxblocksize)) { return false; }
		return true;
	}

	public int hashCode() {
		long hc = 0;
		hc = 31 * hc + ((this.maxblocksize == null) ? 0 : this.maxblocksize.hashCode());
		return (int)hc;
	}

}
