/*
 * Carries the reply to ProgrammingEndChunk as a single flags word that passes unchanged through
 * marshall and the unmarshalling constructor.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_ProgrammingEndChunk extends M_Cmd_Reply implements Marshallable {
	/**
	 * Only bit 1, Unchanged, has a name. printout names it when it is set and always appends the
	 * raw value, so flags 3 prints "Unchanged 3" and flags 2 prints just "2".
	 */
	public static final int flags_Unchanged = 1;
	public long flags;

	public M_Cmd_Reply_ProgrammingEndChunk() {
	}

	public M_Cmd_Reply_ProgrammingEndChunk(UnmarshallContext context) throws UnmarshallNoDataLeft, MarshallTypeError {
		super();
		this.flags = context.pullWord();
	}

	public void marshall(MarshallContext context) throws MarshallTypeError {
		marshall(context, -1);
	}

	public void marshall(MarshallContext context, int tag) throws MarshallTypeError {
		// The tag -1 skips the check; any other tag except ProgrammingEndChunk throws before the
		// word is written.
		if (tag != -1 && tag != M_Cmd.ProgrammingEndChunk) throw new MarshallTypeError("In M_Cmd_Reply_ProgrammingEndChunk tag not legal value: " + tag);
		context.stuffWord(this.flags);
	}

	public void printout(PrintoutContext context) {
		context.print(".flags= ");
		if ((this.flags & flags_Unchanged) != 0) context.print("Unchanged ");
		context.print(this.flags);
		context.println((""));
	}

	public boolean equals(Object o) {
		if (!(o instanceof M_Cmd_Reply_ProgrammingEndChunk)) { return false; }
		M_Cmd_Reply_ProgrammingEndChunk p = (M_Cmd_Reply_ProgrammingEndChunk)o;
		if (this.flags != p.flags) { return false; }
		return true;
	}

	public int hashCode() {
		long hc = 0;
		hc = 31 * hc + this.flags;
		return (int)hc;
	}

}
