/*
 * Holds a reply made of a flags word, an optional result byte block, and an exception that is on
 * the wire only when the exception bit is set. marshall writes flags, then res, then the exception
 * if the bit is set. The constructor reads in the same order and uses the flags it has just read
 * to decide whether to read the exception, so flags must stay first.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_InvokeMethod extends M_Cmd_Reply implements
		Marshallable {

	/**
	 * Bit in flags that decides whether exception is written, read and printed.
	 */
	public static final int flags_exception = 0x01;

	public long flags;

	public M_ByteBlock res;

	public M_SEEPassbackException exception;

	public void marshall(MarshallContext ctx) throws MarshallTypeError {
		marshall(ctx, -1);
	}

	public void marshall(MarshallContext ctx, int expectedTag)
			throws MarshallTypeError {
		int actualTag = expectedTag;

		// Only -1 (skip the check) or 86 is allowed.
		if (actualTag != -1 && actualTag != 86) {
			throw new MarshallTypeError(
					"In M_Cmd_Reply_InvokeMethod tag not legal value: "
							+ actualTag);
		}

		ctx.stuffWord(flags);

		// A null res is written through M_ByteBlock.marshallNull instead of throwing.
		if (res == null) {
			M_ByteBlock.marshallNull(ctx);
		} else {
			res.marshall(ctx);
		}

		// With flags = 0 nothing follows res on the wire, even if the exception field holds a
		// value.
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

		ctx.pushIndent(".res");
		if (res == null) {
			M_ByteBlock.printoutNull(ctx);
		} else {
			res.printout(ctx);
		}
		ctx.popIndent();

		if ((flags & flags_exception) != 0) {
			ctx.pushIndent(".exception");
			exception.printout(ctx);
			ctx.popIndent();
		}
	}

	public boolean equals(Object rhs) {
		if (!(rhs instanceof M_Cmd_Reply_InvokeMethod))
			return false;
		M_Cmd_Reply_InvokeMethod theRhs = (M_Cmd_Reply_InvokeMethod) rhs;

		if (flags != theRhs.flags)
			return false;

		if (res == null) {
			if (theRhs.res != null)
				return false;
		} else {
			if (!res.equals(theRhs.res))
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
		// Mixes flags, res and exception in that order with multiply-by-31-then-add in a long,
		// then keeps the low 32 bits.
		long hash = 0;
		hash *= 31;
		hash += flags;
		hash *= 31;
		hash += (res == null ? 0 : res.hashCode());
		hash *= 31;
		hash += (exception == null ? 0 : exception.hashCode());
		return (int) hash;
	}

	public M_Cmd_Reply_InvokeMethod(UnmarshallContext ctx)
			throws UnmarshallNoDataLeft, MarshallTypeError {

		flags = ctx.pullWord();

		res = new M_ByteBlock(ctx);

		// exception is read only when the flags just pulled have the bit set; otherwise it stays
		// null.
		if ((flags & flags_exception) != 0) {
			exception = new M_SEEPassbackException(ctx);
		}

	}

	public M_Cmd_Reply_InvokeMethod() {
		;
	}

}
