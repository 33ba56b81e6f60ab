/*
 * Encodes and decodes RemoveSoftToken arguments: a flags word followed by a physical token.
 * marshall writes them in that order and the UnmarshallContext constructor reads them back the
 * same way. printout spells out the NoRetData and Examine bits before the raw flags value.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_RemoveSoftToken extends M_Cmd_Args implements
		Marshallable {

	public static final int flags_NoRetData = 0x1;

	public static final int flags_Examine = 0x2;

	public long flags;

	public M_PhysToken token;

	public void marshall(MarshallContext mc) throws MarshallTypeError {
		marshall(mc, -1);
	}

	/**
	 * Tag -1 skips the check. flags is written before token is checked, so a null token throws
	 * with the flags word already in mc.
	 */
	public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
		if ((tag != -1) && (tag != M_Cmd.RemoveSoftToken))
			throw new MarshallTypeError(
					"In M_Cmd_Args_RemoveSoftToken tag not legal value: " + tag);
		{
			mc.stuffWord(flags);
		}
		if (token == null)
			throw new MarshallTypeError(
					"Field token of M_Cmd_Args_RemoveSoftToken may not be null");
		token.marshall(mc);
	}

	public void printout(PrintoutContext pc) {
		pc.print(".flags= ");
		// Each bit is tested separately, so flags=3 prints ".flags= NoRetData Examine 3".
		if ((flags & flags_NoRetData) != 0L)
			pc.print("NoRetData ");
		if ((flags & flags_Examine) != 0L)
			pc.print("Examine ");
		pc.print(flags);
		pc.println("");
		pc.pushIndent(".token");
		token.printout(pc);
		pc.popIndent();
	}

	public boolean equals(Object x) {
		if (!(x instanceof M_Cmd_Args_RemoveSoftToken))
			return false;
		M_Cmd_Args_RemoveSoftToken c = (M_Cmd_Args_RemoveSoftToken) x;
		if (flags != c.flags)
			return false;
		if (token == null) {
			if (c.token != null)
				return false;
		} else if (!token.equals(c.token))
			return false;
		return true;
	}

	public int hashCode() {
		// For example, flags=3 with a null token gives 3, then 93.
		long ac = 0L;
		ac = ac * 31 + flags;
		ac = ac * 31 + ((token == null) ? 0 : token.hashCode());
		return (int) ac;
	}

	public M_Cmd_Args_RemoveSoftToken() {
	}

	public M_Cmd_Args_RemoveSoftToken(UnmarshallContext uc)
			throws UnmarshallNoDataLeft, MarshallTypeError {
		flags = uc.pullWord(); 
		token = new M_PhysToken(uc); 
	}

}
