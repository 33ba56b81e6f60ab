/*
 * Encodes and decodes the RemoveKM argument block as module, flags and hkm in that fixed order.
 * The UnmarshallContext constructor reads the fields in the same sequence that marshall writes
 * them. All three values are required for marshalling; printout dumps them with indentation, and
 * equals and hashCode compare them field by field.
 */
package com.solrilor.nfast.marshall;

/**
 * NFast marshall class 48, M_Cmd_Args_RemoveKM
 * 
 * marshalled
 */
public class M_Cmd_Args_RemoveKM extends M_Cmd_Args implements Marshallable {

	public M_ModuleID module;

	public long flags;

	public M_KMHash hkm;

	public void marshall(MarshallContext mc) throws MarshallTypeError {
		marshall(mc, -1);
	}

	/**
	 * Tag -1 disables the check; any other tag must equal M_Cmd.RemoveKM. A null hkm throws
	 * MarshallTypeError only after module and flags are already written.
	 */
	public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
		if ((tag != -1) && (tag != M_Cmd.RemoveKM))
			throw new MarshallTypeError(
					"In M_Cmd_Args_RemoveKM tag not legal value: " + tag);
		if (module == null)
			throw new MarshallTypeError(
					"Field module of M_Cmd_Args_RemoveKM may not be null");
		module.marshall(mc);
		{
			mc.stuffWord(flags);
		}
		if (hkm == null)
			throw new MarshallTypeError(
					"Field hkm of M_Cmd_Args_RemoveKM may not be null");
		hkm.marshall(mc);
	}

	public void printout(PrintoutContext pc) {
		pc.pushIndent(".module");
		module.printout(pc);
		pc.popIndent();
		pc.print(".flags= ");
		// No flag names are defined for this command, so only the raw value is printed.
		pc.print(flags);
		pc.println("");
		pc.pushIndent(".hkm");
		hkm.printout(pc);
		pc.popIndent();
	}

	public boolean equals(Object x) {
		if (!(x instanceof M_Cmd_Args_RemoveKM))
			return false;
		M_Cmd_Args_RemoveKM c = (M_Cmd_Args_RemoveKM) x;
		if (module == null) {
			if (c.module != null)
				return false;
		} else if (!module.equals(c.module))
			return false;
		if (flags != c.flags)
			return false;
		if (hkm == null) {
			if (c.hkm != null)
				return false;
		} else if (!hkm.equals(c.hkm))
			return false;
		return true;
	}

	public int hashCode() {
		// With module and hkm null and flags=2, ac runs 0, 2, 62.
		long ac = 0L;
		ac = ac * 31 + ((module == null) ? 0 : module.hashCode());
		ac = ac * 31 + flags;
		ac = ac * 31 + ((hkm == null) ? 0 : hkm.hashCode());
		return (int) ac;
	}

	public M_Cmd_Args_RemoveKM() {
	}

	/**
	 * Reads in write order; changing the order on one side breaks the other.
	 */
	public M_Cmd_Args_RemoveKM(UnmarshallContext uc)
			throws UnmarshallNoDataLeft, MarshallTypeError {
		module = new M_ModuleID(uc); 
		flags = uc.pullWord(); 
		hkm = new M_KMHash(uc); 
	}

}
