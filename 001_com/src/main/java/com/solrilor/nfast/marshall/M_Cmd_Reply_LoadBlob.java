/*
 * Wraps one required key identifier as a reply body. marshall checks the optional tag and writes
 * it, and the UnmarshallContext constructor reads it back. printout, equals and hashCode pass
 * through to that identifier.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_LoadBlob extends M_Cmd_Reply implements Marshallable {

	public M_KeyID idka;

	public void marshall(MarshallContext ctx) throws MarshallTypeError {
		marshall(ctx, -1);
	}

	public void marshall(MarshallContext ctx, int expectedTag)
			throws MarshallTypeError {
		int actualTag = expectedTag;

		// Only -1 (skip the check) or 32 is allowed.
		if (actualTag != -1 && actualTag != 32) {
			throw new MarshallTypeError(
					"In M_Cmd_Reply_LoadBlob tag not legal value: " + actualTag);
		}

		// idka has no null encoding here, so a null value throws MarshallTypeError instead of
		// being written.
		if (idka == null) {
			throw new MarshallTypeError(
					"Field idka of M_Cmd_Reply_LoadBlob may not be null");
		}
		idka.marshall(ctx);
	}

	public void printout(PrintoutContext ctx) {
		ctx.pushIndent(".idka");
		idka.printout(ctx);
		ctx.popIndent();
	}

	public boolean equals(Object rhs) {
		if (!(rhs instanceof M_Cmd_Reply_LoadBlob))
			return false;
		M_Cmd_Reply_LoadBlob theRhs = (M_Cmd_Reply_LoadBlob) rhs;

		if (idka == null) {
			if (theRhs.idka != null)
				return false;
		} else {
			if (!idka.equals(theRhs.idka))
				return false;
		}

		return true;
	}

	public int hashCode() {
		long hash = 0;
		// Starting from 0, the result is idka.hashCode() cast to int, or 0 when idka is null.
		hash *= 31;
		hash += (idka == null ? 0 : idka.hashCode());
		return (int) hash;
	}

	public M_Cmd_Reply_LoadBlob(UnmarshallContext ctx)
			throws UnmarshallNoDataLeft, MarshallTypeError {

		idka = new M_KeyID(ctx);

	}

	public M_Cmd_Reply_LoadBlob() {
		;
	}

}
