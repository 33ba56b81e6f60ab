/*
 * Carries the reply to PauseForNotifications as a single flags word, read and written as one word
 * and printed with a name for each known bit.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_PauseForNotifications extends M_Cmd_Reply implements Marshallable {
	/**
	 * The three constants are separate bits that may be combined. For example, flags 5 means
	 * RequestedDelayTooShort and AlreadyInProgress are both set.
	 */
	public static final int flags_RequestedDelayTooShort = 1;
	public static final int flags_RequestedDelayTooLong = 2;
	public static final int flags_AlreadyInProgress = 4;
	public long flags;

	public M_Cmd_Reply_PauseForNotifications() {
	}

	public M_Cmd_Reply_PauseForNotifications(UnmarshallContext context) throws UnmarshallNoDataLeft, MarshallTypeError {
		super();
		this.flags = context.pullWord();
	}

	public void marshall(MarshallContext context) throws MarshallTypeError {
		marshall(context, -1);
	}

	public void marshall(MarshallContext context, int tag) throws MarshallTypeError {
		if (tag != -1 && tag != M_Cmd.PauseForNotifications) throw new MarshallTypeError("In M_Cmd_Reply_PauseForNotifications tag not legal value: " + tag);
		context.stuffWord(this.flags);
	}

	public void printout(PrintoutContext context) {
		// Prints the name of each set bit and then the raw number, so bits without a constant
		// still appear in the number. For example, flags 6 prints "RequestedDelayTooLong
		// AlreadyInProgress 6".
		context.print(".flags= ");
		if ((this.flags & flags_RequestedDelayTooShort) != 0) context.print("RequestedDelayTooShort ");
		if ((this.flags & flags_RequestedDelayTooLong) != 0) context.print("RequestedDelayTooLong ");
		if ((this.flags & flags_AlreadyInProgress) != 0) context.print("AlreadyInProgress ");
		context.print(this.flags);
		context.println((""));
	}

	public boolean equals(Object o) {
		if (!(o instanceof M_Cmd_Reply_PauseForNotifications)) { return false; }
		M_Cmd_Reply_PauseForNotifications p = (M_Cmd_Reply_PauseForNotifications)o;
		if (this.flags != p.flags) { return false; }
		return true;
	}

	public int hashCode() {
		long hc = 0;
		hc = 31 * hc + this.flags;
		return (int)hc;
	}

}
