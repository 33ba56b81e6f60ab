/*
 * Encodes and decodes SetKNSO arguments: a module identifier, an NSO permission set and a key
 * hash. marshall checks each field for null just before writing it. The UnmarshallContext
 * constructor reads the same three fields in the same order, so the two lists must stay aligned.
 * printout nests each field under its own indent, and equals and hashCode walk the fields in
 * declaration order.
 */
package com.solrilor.nfast.marshall;

/**
 * NFast marshall class 46, M_Cmd_Args_SetKNSO
 * 
 * marshalled
 */
public class M_Cmd_Args_SetKNSO extends M_Cmd_Args implements Marshallable {

	public M_ModuleID module;

	public M_NSOPerms needcertperms;

	public M_KeyHash hknso;

	public void marshall(MarshallContext mc) throws MarshallTypeError {
		marshall(mc, -1);
	}

	/**
	 * Tag -1 skips the check; otherwise it must equal M_Cmd.SetKNSO. Because each field is checked
	 * right before it is written, a null hknso throws after module and needcertperms are already
	 * in mc.
	 */
	public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
		if ((tag != -1) && (tag != M_Cmd.SetKNSO))
			throw new MarshallTypeError(
					"In M_Cmd_Args_SetKNSO tag not legal value: " + tag);
		if (module == null)
			throw new MarshallTypeError(
					"Field module of M_Cmd_Args_SetKNSO may not be null");
		module.marshall(mc);
		if (needcertperms == null)
			throw new MarshallTypeError(
					"Field needcertperms of M_Cmd_Args_SetKNSO may not be null");
		needcertperms.marshall(mc);
		if (hknso == null)
			throw new MarshallTypeError(
					"Field hknso of M_Cmd_Args_SetKNSO may not be null");
		hknso.marshall(mc);
	}

	public void printout(PrintoutContext pc) {
		// Each pushIndent is paired with a popIndent so the next field prints at the outer level.
		pc.pushIndent(".module");
		module.printout(pc);
		pc.popIndent();
		pc.pushIndent(".needcertperms");
		needcertperms.printout(pc);
		pc.popIndent();
		pc.pushIndent(".hknso");
		hknso.printout(pc);
		pc.popIndent();
	}

	public boolean equals(Object x) {
		if (!(x instanceof M_Cmd_Args_SetKNSO))
			return false;
		M_Cmd_Args_SetKNSO c = (M_Cmd_Args_SetKNSO) x;
		if (module == null) {
			if (c.module != null)
				return false;
		} else if (!module.equals(c.module))
			return false;
		if (needcertperms == null) {
			if (c.needcertperms != null)
				return false;
		} else if (!needcertperms.equals(c.needcertperms))
			return false;
		if (hknso == null) {
			if (c.hknso != null)
				return false;
		} else if (!hknso.equals(c.hknso))
			return false;
		return true;
	}

	public int hashCode() {
		long ac = 0L;
		// Nulls count as 0, so with all three fields null the result is 0.
		ac = ac * 31 + ((module == null) ? 0 : module.hashCode());
		ac = ac * 31 + ((needcertperms == null) ? 0 : needcertperms.hashCode());
		ac = ac * 31 + ((hknso == null) ? 0 : hknso.hashCode());
		return (int) ac;
	}

	public M_Cmd_Args_SetKNSO() {
	}

	public M_Cmd_Args_SetKNSO(UnmarshallContext uc)
			throws UnmarshallNoDataLeft, MarshallTypeError {
		// There is no flags word here, so every field is always read.
		module = new M_ModuleID(uc); 
		needcertperms = new M_NSOPerms(uc); 
		hknso = new M_KeyHash(uc); 
	}

}
