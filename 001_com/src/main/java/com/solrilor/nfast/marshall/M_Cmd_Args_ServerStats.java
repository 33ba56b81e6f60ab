/*
 * Carries the flags word for the ServerStats command. marshall writes it as a single word, the
 * UnmarshallContext constructor reads it back, and printout names each of the three request bits
 * it finds set.
 */
package com.solrilor.nfast.marshall;

/**
 * NFast marshall class 25, M_Cmd_Args_ServerStats
 * 
 * marshalled
 */
public class M_Cmd_Args_ServerStats extends M_Cmd_Args implements Marshallable {

	/**
	 * The flag bits 0x1, 0x2 and 0x4 may be combined in flags.
	 */
	public static final int flags_WantTimings1 = 0x1;

	public static final int flags_WantStatus1 = 0x2;

	public static final int flags_WantTotals1 = 0x4;

	public long flags;

	public void marshall(MarshallContext mc) throws MarshallTypeError {
		marshall(mc, -1);
	}

	/**
	 * Tag -1 skips the check. Only the flags word is written, so no null check is needed.
	 */
	public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
		if ((tag != -1) && (tag != M_Cmd.ServerStats))
			throw new MarshallTypeError(
					"In M_Cmd_Args_ServerStats tag not legal value: " + tag);
		{
			mc.stuffWord(flags);
		}
	}

	public void printout(PrintoutContext pc) {
		pc.print(".flags= ");
		// Bits are tested independently, so flags=5 prints ".flags= WantTimings1 WantTotals1 5".
		if ((flags & flags_WantTimings1) != 0L)
			pc.print("WantTimings1 ");
		if ((flags & flags_WantStatus1) != 0L)
			pc.print("WantStatus1 ");
		if ((flags & flags_WantTotals1) != 0L)
			pc.print("WantTotals1 ");
		pc.print(flags);
		pc.println("");
	}

	public boolean equals(Object x) {
		if (!(x instanceof M_Cmd_Args_ServerStats))
			return false;
		M_Cmd_Args_ServerStats c = (M_Cmd_Args_ServerStats) x;
		if (flags != c.flags)
			return false;
		return true;
	}

	public int hashCode() {
		long ac = 0L;
		// The hash is simply flags truncated to int.
		ac = ac * 31 + flags;
		return (int) ac;
	}

	public M_Cmd_Args_ServerStats() {
	}

	public M_Cmd_Args_ServerStats(UnmarshallContext uc)
			throws UnmarshallNoDataLeft, MarshallTypeError {
		flags = uc.pullWord(); 
	}

}
