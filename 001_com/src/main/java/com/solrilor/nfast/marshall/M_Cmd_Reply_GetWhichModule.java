/*
 * Carries a reply made of a list of module identifiers and moves it to and from a word stream.
 * marshall writes the count and then each identifier, and the UnmarshallContext constructor reads
 * the count and builds that many identifiers in the same order. printout, equals and hashCode walk
 * the same array.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_GetWhichModule extends M_Cmd_Reply implements
		Marshallable {

	public M_ModuleID module[];

	public void marshall(MarshallContext ctx) throws MarshallTypeError {
		marshall(ctx, -1);
	}

	public void marshall(MarshallContext ctx, int expectedTag)
			throws MarshallTypeError {
		int actualTag = expectedTag;

		// Accepts -1 (no check) or 23; any other tag throws before anything is written.
		if (actualTag != -1 && actualTag != 23) {
			throw new MarshallTypeError(
					"In M_Cmd_Reply_GetWhichModule tag not legal value: "
							+ actualTag);
		}

		// A null module array goes out as count 0 and comes back as an empty array.
		int n_module = module == null ? 0 : module.length;
		ctx.stuffWord(n_module);
		for (int i = 0; i < n_module; i++) {
			if (module == null) {
				throw new MarshallTypeError("Member " + i
						+ " of field module of M_Cmd_Reply_GetWhichModule"
						+ " may not be null");
			}
			module[i].marshall(ctx);
		}
	}

	public void printout(PrintoutContext ctx) {

		int n_module = module == null ? 0 : module.length;

		ctx.println(".n_module= " + n_module);
		for (int i = 0; i < n_module; i++) {
			ctx.pushIndent(".module[" + i + "]");
			module[i].printout(ctx);
			ctx.popIndent();
		}
	}

	public boolean equals(Object rhs) {
		if (!(rhs instanceof M_Cmd_Reply_GetWhichModule))
			return false;
		M_Cmd_Reply_GetWhichModule theRhs = (M_Cmd_Reply_GetWhichModule) rhs;

		// Arrays match only if both are null, or both have equal length and pairwise-equal
		// elements in order.
		if (module != null) {
			if (theRhs.module == null)
				return false;
			if (module.length != theRhs.module.length)
				return false;
			for (int i = 0; i < module.length; i++) {
				if (!module[i].equals(theRhs.module[i]))
					return false;
			}
		} else if (theRhs.module != null)
			return false;

		return true;
	}

	public int hashCode() {
		long hash = 0;
		if (module != null) {
			for (int i = 0; i < module.length; i++) {
				// Base-31 fold over the element hashes in array order; hashes 1 and 2 give 33,
				// while 2 and 1 give 63.
				hash = 31 * hash + module[i].hashCode();
			}
		}
		return (int) hash;
	}

	public M_Cmd_Reply_GetWhichModule(UnmarshallContext ctx)
			throws UnmarshallNoDataLeft, MarshallTypeError {

		// The count word is cast to int and sizes the array before the identifiers are read.
		int n_module = (int) ctx.pullWord();
		module = new M_ModuleID[n_module];
		for (int i = 0; i < n_module; i++) {
			module[i] = new M_ModuleID(ctx);
		}

	}

	public M_Cmd_Reply_GetWhichModule() {
		;
	}

}
