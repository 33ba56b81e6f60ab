/*
 * Encodes and decodes SetACL arguments: a flags word, the target key and its new ACL. marshall
 * writes them in that order and refuses a null key or newacl. The UnmarshallContext constructor
 * reads them back in the same order, and printout names the reduce bit ahead of the raw flags
 * value.
 */
package com.solrilor.nfast.marshall;

/**
 * NFast marshall class 74, M_Cmd_Args_SetACL
 * 
 * marshalled
 */
public class M_Cmd_Args_SetACL extends M_Cmd_Args implements Marshallable {

	/**
	 * Bit 0 of flags; printout labels it "reduce".
	 */
	public static final int flags_reduce = 0x1;

	public long flags;

	public M_KeyID key;

	public M_ACL newacl;

	public void marshall(MarshallContext mc) throws MarshallTypeError {
		marshall(mc, -1);
	}

	/**
	 * Tag -1 skips the check. flags goes out first, so a null key throws after flags is in mc. A
	 * null newacl throws after both flags and key are written.
	 */
	public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
		if ((tag != -1) && (tag != M_Cmd.SetACL))
			throw new MarshallTypeError(
					"In M_Cmd_Args_SetACL tag not legal value: " + tag);
		{
			mc.stuffWord(flags);
		}
		if (key == null)
			throw new MarshallTypeError(
					"Field key of M_Cmd_Args_SetACL may not be null");
		key.marshall(mc);
		if (newacl == null)
			throw new MarshallTypeError(
					"Field newacl of M_Cmd_Args_SetACL may not be null");
		newacl.marshall(mc);
	}

	public void printout(PrintoutContext pc) {
		pc.print(".flags= ");
		if ((flags & flags_reduce) != 0L)
			pc.print("reduce ");
		pc.print(flags);
		pc.println("");
		pc.pushIndent(".key");
		key.printout(pc);
		pc.popIndent();
		pc.pushIndent(".newacl");
		newacl.printout(pc);
		pc.popIndent();
	}

	public boolean equals(Object x) {
		if (!(x instanceof M_Cmd_Args_SetACL))
			return false;
		M_Cmd_Args_SetACL c = (M_Cmd_Args_SetACL) x;
		if (flags != c.flags)
			return false;
		if (key == null) {
			if (c.key != null)
				return false;
		} else if (!key.equals(c.key))
			return false;
		if (newacl == null) {
			if (c.newacl != null)
				return false;
		} else if (!newacl.equals(c.newacl))
			return false;
		return true;
	}

	public int hashCode() {
		long ac = 0L;
		// With flags=1 and both references null, ac runs 1, 31, 961.
		ac = ac * 31 + flags;
		ac = ac * 31 + ((key == null) ? 0 : key.hashCode());
		ac = ac * 31 + ((newacl == null) ? 0 : newacl.hashCode());
		return (int) ac;
	}

	public M_Cmd_Args_SetACL() {
	}

	/**
	 * Field order must match marshall exactly.
	 */
	public M_Cmd_Args_SetACL(UnmarshallContext uc)
			throws UnmarshallNoDataLeft, MarshallTypeError {
		flags = uc.pullWord(); 
		key = new M_KeyID(uc); 
		newacl = new M_ACL(uc); 
	}

}
