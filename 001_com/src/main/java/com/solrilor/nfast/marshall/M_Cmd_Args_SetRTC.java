/*
 * Encodes and decodes SetRTC arguments: module, a flags word and an RTC time value. marshall
 * writes them in that order and the UnmarshallContext constructor reads them back identically.
 * printout labels the adjust bit before the raw flags value.
 */
package com.solrilor.nfast.marshall;

/**
 * NFast marshall class 93, M_Cmd_Args_SetRTC
 * 
 * marshalled
 */
public class M_Cmd_Args_SetRTC extends M_Cmd_Args implements Marshallable {

	/**
	 * Bit 0 of flags; printout labels it "adjust".
	 */
	public static final int flags_adjust = 0x1;

	public M_ModuleID module;

	public long flags;

	public M_RTCTime time;

	public void marshall(MarshallContext mc) throws MarshallTypeError {
		marshall(mc, -1);
	}

	/**
	 * Tag -1 skips the check. A null module throws before anything is written, while a null time
	 * throws after module and flags are written.
	 */
	public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
		if ((tag != -1) && (tag != M_Cmd.SetRTC))
			throw new MarshallTypeError(
					"In M_Cmd_Args_SetRTC tag not legal value: " + tag);
		if (module == null)
			throw new MarshallTypeError(
					"Field module of M_Cmd_Args_SetRTC may not be null");
		module.marshall(mc);
		{
			mc.stuffWord(flags);
		}
		if (time == null)
			throw new MarshallTypeError(
					"Field time of M_Cmd_Args_SetRTC may not be null");
		time.marshall(mc);
	}

	public void printout(PrintoutContext pc) {
		pc.pushIndent(".module");
		module.printout(pc);
		pc.popIndent();
		pc.print(".flags= ");
		// For example, flags=1 prints ".flags= adjust 1".
		if ((flags & flags_adjust) != 0L)
			pc.print("adjust ");
		pc.print(flags);
		pc.println("");
		pc.pushIndent(".time");
		time.printout(pc);
		pc.popIndent();
	}

	public boolean equals(Object x) {
		if (!(x instanceof M_Cmd_Args_SetRTC))
			return false;
		M_Cmd_Args_SetRTC c = (M_Cmd_Args_SetRTC) x;
		if (module == null) {
			if (c.module != null)
				return false;
		} else if (!module.equals(c.module))
			return false;
		if (flags != c.flags)
			return false;
		if (time == null) {
			if (c.time != null)
				return false;
		} else if (!time.equals(c.time))
			return false;
		return true;
	}

	public int hashCode() {
		long ac = 0L;
		ac = ac * 31 + ((module == null) ? 0 : module.hashCode());
		// With module and time null and flags=1, ac runs 0, 1, 31.
		ac = ac * 31 + flags;
		ac = ac * 31 + ((time == null) ? 0 : time.hashCode());
		return (int) ac;
	}

	public M_Cmd_Args_SetRTC() {
	}

	public M_Cmd_Args_SetRTC(UnmarshallContext uc)
			throws UnmarshallNoDataLeft, MarshallTypeError {
		// Read order must match marshall: module, flags, time.
		module = new M_ModuleID(uc); 
		flags = uc.pullWord(); 
		time = new M_RTCTime(uc); 
	}

}
