/*
 * Holds a reply made of a flags word, a required object id, and an exception that is on the wire
 * only when the exception bit is set. marshall writes flags, then jobjid, then the exception if
 * the bit is set. The constructor reads in the same order and uses the flags it has just read to
 * decide whether to read the exception, so flags must come first in both.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_InstantiateObject extends M_Cmd_Reply implements
		Marshallable {

	/**
	 * Bit in flags that decides whether exception is written, read and printed.
	 */
	public static final int flags_exception = 0x01;

	public long flags;

	public M_JObjID jobjid;

	public M_SEEPassbackException exception;

	public void marshall(MarshallContext ctx) throws MarshallTypeError {
		marshall(ctx, -1);
	}

	public void marshall(MarshallContext ctx, int expectedTag)
			throws MarshallTypeError {
		int actualTag = expectedTag;

		// Only -1 (skip the check) or 85 is allowed.
		if (actualTag != -1 && actualTag != 85) {
			throw new MarshallTypeError(
					"In M_Cmd_Reply_InstantiateObject tag not legal value: "
							+ actualTag);
		}

		ctx.stuffWord(flags);

		// jobjid has no null encoding here, so a null value throws after flags has been written.
		if (jobjid == null) {
			throw new MarshallTypeError(
					"Field jobjid of M_Cmd_Reply_InstantiateObject may not be null");
		}
		jobjid.marshall(ctx);

		// With flags = 0 the stream ends after jobjid, and an exception value held in the field is
		// not sent.
		if ((flags & flags_exception) != 0) {
			exception.marshall(ctx);
		}
	}

	public void printout(PrintoutContext ctx) {

		ctx.print(".flags= ");
		if ((flags & flags_exception) != 0)
			ctx.print("exception ");
		ctx.print(flags);
		ctx.println("");

		ctx.pushIndent(".jobjid");
		jobjid.printout(ctx);
		ctx.popIndent();

		// Printout follows the wire layout and shows the exception only when the bit is set.
		if ((flags & flags_exception) != 0) {
			ctx.pushIndent(".exception");
			exception.printout(ctx);
			ctx.popIndent();
		}
	}

	public boolean equals(Object rhs) {
		if (!(rhs instanceof M_Cmd_Reply_InstantiateObject))
			return false;
		M_Cmd_Reply_InstantiateObject theRhs = (M_Cmd_Reply_InstantiateObject) rhs;

		if (flags != theRhs.flags)
			return false;

		if (jobjid == null) {
			if (theRhs.jobjid != null)
				return false;
		} else {
			if (!jobjid.equals(theRhs.jobjid))
				return false;
		}

		if (exception == null) {
			if (theRhs.exception != null)
				return false;
		} else {
			if (!exception.equals(theRhs.exception))
				return false;
		}

		return true;
	}

	public int hashCode() {
		// Mixes flags, jobjid and exception in that order with multiply-by-31-then-add in a long,
		// then keeps the low 32 bits.
		long hash = 0;
		hash *= 31;
		hash += flags;
		hash *= 31;
		hash += (jobjid == null ? 0 : jobjid.hashCode());
		hash *= 31;
		hash += (exception == null ? 0 : exception.hashCode());
		return (int) hash;
	}

	public M_Cmd_Reply_InstantiateObject(UnmarshallContext ctx)
			throws UnmarshallNoDataLeft, MarshallTypeError {

		flags = ctx.pullWord();

		jobjid = new M_JObjID(ctx);

		// exception is read only when the flags just pulled have the bit set; otherwise it stays
		// null.
		if ((flags & flags_exception) != 0) {
			exception = new M_SEEPassbackException(ctx);
		}

	}

	public M_Cmd_Reply_InstantiateObject() {
		;
	}

}
