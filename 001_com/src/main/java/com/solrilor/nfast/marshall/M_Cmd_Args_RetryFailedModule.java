/*
 * Wraps the single module identifier that the RetryFailedModule command takes. It writes the
 * identifier through marshall, reads it back through the UnmarshallContext constructor, and prints
 * or compares it.
 */
package com.solrilor.nfast.marshall;

/**
 * NFast marshall class 76, M_Cmd_Args_RetryFailedModule
 * 
 * marshalled
 */
public class M_Cmd_Args_RetryFailedModule extends M_Cmd_Args implements
		Marshallable {

	public M_ModuleID module;

	public void marshall(MarshallContext mc) throws MarshallTypeError {
		marshall(mc, -1);
	}

	/**
	 * Tag -1 means unchecked; otherwise it must equal M_Cmd.RetryFailedModule. A null module is
	 * refused before anything is written.
	 */
	public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
		if ((tag != -1) && (tag != M_Cmd.RetryFailedModule))
			throw new MarshallTypeError(
					"In M_Cmd_Args_RetryFailedModule tag not legal value: "
							+ tag);
		if (module == null)
			throw new MarshallTypeError(
					"Field module of M_Cmd_Args_RetryFailedModule may not be null");
		module.marshall(mc);
	}

	public void printout(PrintoutContext pc) {
		pc.pushIndent(".module");
		module.printout(pc);
		pc.popIndent();
	}

	public boolean equals(Object x) {
		if (!(x instanceof M_Cmd_Args_RetryFailedModule))
			return false;
		M_Cmd_Args_RetryFailedModule c = (M_Cmd_Args_RetryFailedModule) x;
		if (module == null) {
			if (c.module != null)
				return false;
		} else if (!module.equals(c.module))
			return false;
		return true;
	}

	public int hashCode() {
		// With one field the result is just the module hash, or 0 when module is null.
		long ac = 0L;
		ac = ac * 31 + ((module == null) ? 0 : module.hashCode());
		return (int) ac;
	}

	public M_Cmd_Args_RetryFailedModule() {
	}

	/**
	 * Consumes exactly one module identifier from uc.
	 */
	public M_Cmd_Args_RetryFailedModule(UnmarshallContext uc)
			throws UnmarshallNoDataLeft, MarshallTypeError {
		module = new M_ModuleID(uc); 
	}

}
