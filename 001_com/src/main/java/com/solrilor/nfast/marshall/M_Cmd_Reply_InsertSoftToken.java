/*
 * Wraps one optional word as a reply body. marshall checks the tag and writes the word, using
 * M_Word's null form when it is absent. The UnmarshallContext constructor reads it back, and
 * printout, equals and hashCode handle the null case the same way.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_InsertSoftToken extends M_Cmd_Reply implements
		Marshallable {

	public M_Word ic;

	public void marshall(MarshallContext ctx) throws MarshallTypeError {
		marshall(ctx, -1);
	}

	public void marshall(MarshallContext ctx, int expectedTag)
			throws MarshallTypeError {
		int actualTag = expectedTag;

		// Only -1 (skip the check) or 58 is allowed.
		if (actualTag != -1 && actualTag != 58) {
			throw new MarshallTypeError(
					"In M_Cmd_Reply_InsertSoftToken tag not legal value: "
							+ actualTag);
		}

		// Unlike the required fields of other replies, a null ic is encoded through
		// M_Word.marshallNull and does not throw.
		if (ic == null) {
			M_Word.marshallNull(ctx);
		} else {
			ic.marshall(ctx);
		}
	}

	public void printout(PrintoutContext ctx) {
		ctx.pushIndent(".ic");
		// Null is shown through M_Word.printoutNull, matching how marshall encodes it.
		if (ic == null) {
			M_Word.printoutNull(ctx);
		} else {
			ic.printout(ctx);
		}
		ctx.popIndent();
	}

	public boolean equals(Object rhs) {
		if (!(rhs instanceof M_Cmd_Reply_InsertSoftToken))
			return false;
		M_Cmd_Reply_InsertSoftToken theRhs = (M_Cmd_Reply_InsertSoftToken) rhs;

		if (ic == null) {
			if (theRhs.ic != null)
				return false;
		} else {
			if (!ic.equals(theRhs.ic))
				return false;
		}

		return true;
	}

	public int hashCode() {
		long hash = 0;
		// Starting from 0, the result is ic.hashCode() cast to int, or 0 when ic is null.
		hash *= 31;
		hash += (ic == null ? 0 : ic.hashCode());
		return (int) hash;
	}

	public M_Cmd_Reply_InsertSoftToken(UnmarshallContext ctx)
			throws UnmarshallNoDataLeft, MarshallTypeError {

		ic = new M_Word(ctx);

	}

	public M_Cmd_Reply_InsertSoftToken() {
		;
	}

}
