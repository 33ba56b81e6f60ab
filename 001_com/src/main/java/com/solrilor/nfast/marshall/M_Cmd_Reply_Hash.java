/*
 * Wraps one required ciphertext value as a reply body. marshall checks the optional tag and writes
 * the value, and the UnmarshallContext constructor reads it back. printout, equals and hashCode
 * all pass through to that value.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_Hash extends M_Cmd_Reply implements Marshallable {

	public M_CipherText sig;

	public void marshall(MarshallContext ctx) throws MarshallTypeError {
		marshall(ctx, -1);
	}

	public void marshall(MarshallContext ctx, int expectedTag)
			throws MarshallTypeError {
		int actualTag = expectedTag;

		// Only -1 (skip the check) or 69 is allowed.
		if (actualTag != -1 && actualTag != 69) {
			throw new MarshallTypeError(
					"In M_Cmd_Reply_Hash tag not legal value: " + actualTag);
		}

		// sig has no null encoding here, so a missing value is rejected instead of written.
		if (sig == null) {
			throw new MarshallTypeError(
					"Field sig of M_Cmd_Reply_Hash may not be null");
		}
		sig.marshall(ctx);
	}

	public void printout(PrintoutContext ctx) {
		ctx.pushIndent(".sig");
		sig.printout(ctx);
		ctx.popIndent();
	}

	public boolean equals(Object rhs) {
		if (!(rhs instanceof M_Cmd_Reply_Hash))
			return false;
		M_Cmd_Reply_Hash theRhs = (M_Cmd_Reply_Hash) rhs;

		if (sig == null) {
			if (theRhs.sig != null)
				return false;
		} else {
			if (!sig.equals(theRhs.sig))
				return false;
		}

		return true;
	}

	public int hashCode() {
		long hash = 0;
		// hash starts at 0, so the result is sig.hashCode() cast to int, or 0 when sig is null.
		hash *= 31;
		hash += (sig == null ? 0 : sig.hashCode());
		return (int) hash;
	}

	public M_Cmd_Reply_Hash(UnmarshallContext ctx) throws UnmarshallNoDataLeft,
			MarshallTypeError {

		sig = new M_CipherText(ctx);

	}

	public M_Cmd_Reply_Hash() {
		;
	}

}
