/*
 * Encodes and decodes SetKM arguments: module, flags and idka. marshall writes them and the
 * UnmarshallContext constructor reads them in that same sequence. A null module or idka is refused
 * during marshalling, and equals and hashCode compare all three fields.
 */
package com.solrilor.nfast.marshall;

/**
 * NFast marshall class 0x2f, M_Cmd_Args_SetKM
 * 
 * marshalled
 */
public class M_Cmd_Args_SetKM extends M_Cmd_Args implements Marshallable {

	public M_ModuleID module;

	public long flags;

	public M_KeyID idka;

	public void marshall(MarshallContext mc) throws MarshallTypeError {
		marshall(mc, -1);
	}

	/**
	 * Tag -1 skips the check; otherwise it must equal M_Cmd.SetKM. A null idka throws only after
	 * module and flags were written.
	 */
	public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
		if ((tag != -1) && (tag != M_Cmd.SetKM))
			throw new MarshallTypeError(
					"In M_Cmd_Args_SetKM tag not legal value: " + tag);
		if (module == null)
			throw new MarshallTypeError(
					"Field module of M_Cmd_Args_SetKM may not be null");
		module.marshall(mc);
		{
			mc.stuffWord(flags);
		}
		if (idka == null)
			throw new MarshallTypeError(
					"Field idka of M_Cmd_Args_SetKM may not be null");
		idka.marshall(mc);
	}

	public void printout(PrintoutContext pc) {
		pc.pushIndent(".module");
		module.printout(pc);
		pc.popIndent();
		pc.print(".flags= ");
		// No flag bits are named for this command, so only the raw value prints.
		pc.print(flags);
		pc.println("");
		pc.pushIndent(".idka");
		idka.printout(pc);
		pc.popIndent();
	}

	public boolean equals(Object x) {
		if (!(x instanceof M_Cmd_Args_SetKM))
			return false;
		M_Cmd_Args_SetKM c = (M_Cmd_Args_SetKM) x;
		if (module == null) {
			if (c.module != null)
				return false;
		} else if (!module.equals(c.module))
			return false;
		if (flags != c.flags)
			return false;
		if (idka == null) {
			if (c.idka != null)
				return false;
		} else if (!idka.equals(c.idka))
			return false;
		return true;
	}

	public int hashCode() {
		long ac = 0L;
		ac = ac * 31 + ((module == null) ? 0 : module.hashCode());
		// With module null, flags=4 and idka null, ac runs 0, 4, 124.
		ac = ac * 31 + flags;
		ac = ac * 31 + ((idka == null) ? 0 : idka.hashCode());
		return (int) ac;
	}

	public M_Cmd_Args_SetKM() {
	}

	/**
	 * Order matches marshall: module, flags, idka.
	 */
	public M_Cmd_Args_SetKM(UnmarshallContext uc)
			throws UnmarshallNoDataLeft, MarshallTypeError {
		module = new M_ModuleID(uc); 
		flags = uc.pullWord(); 
		idka = new M_KeyID(uc); 
	}

}
