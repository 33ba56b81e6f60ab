/*
 * Wraps one required key identifier as a reply body. marshall checks the optional tag and writes
 * it, and the UnmarshallContext constructor reads it back. printout, equals and hashCode pass
 * through to that identifier.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_Import extends M_Cmd_Reply implements Marshallable {

	public M_KeyID key;

	public void marshall(MarshallContext ctx) throws MarshallTypeError {
		marshall(ctx, -1);
	}

	public void marshall(MarshallContext ctx, int expectedTag)
			throws MarshallTypeError {
		int actualTag = expectedTag;

		// Only -1 (skip the check) or 11 is allowed.
		if (actualTag != -1 && actualTag != 11) {
			throw new MarshallTypeError(
					"In M_Cmd_Reply_Import tag not legal value: " + actualTag);
		}

		// key has no null encoding here, so a null key throws instead of being written.
		if (key == null) {
			throw new MarshallTypeError(
					"Field key of M_Cmd_Reply_Import may not be null");
		}
		key.marshall(ctx);
	}

	public void printout(PrintoutContext ctx) {
		ctx.pushIndent(".key");
		key.printout(ctx);
		ctx.popIndent();
	}

	public boolean equals(Object rhs) {
		if (!(rhs instanceof M_Cmd_Reply_Import))
			return false;
		M_Cmd_Reply_Import theRhs = (M_Cmd_Reply_Import) rhs;

		if (key == null) {
			if (theRhs.key != null)
				return false;
		} else {
			if (!key.equals(theRhs.key))
				return false;
		}

		return true;
	}

	public int hashCode() {
		long hash = 0;
		// With hash starting at 0, the result is key.hashCode() cast to int, or 0 for a null key.
		hash *= 31;
		hash += (key == null ? 0 : key.hashCode());
		return (int) hash;
	}

	public M_Cmd_Reply_Import(UnmarshallContext ctx)
			throws UnmarshallNoDataLeft, MarshallTypeError {

		key = new M_KeyID(ctx);

	}

	public M_Cmd_Reply_Import() {
		;
	}

}
