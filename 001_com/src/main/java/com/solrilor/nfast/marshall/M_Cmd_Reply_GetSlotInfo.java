/*
 * Holds one slot-information reply body and converts it between object form and a word stream.
 * marshall writes the fields in a fixed order: ic, flags, a token count and each token, a file
 * count and each file, freespace, then auth_key. The UnmarshallContext constructor reads them back
 * in that same order, so the two must be changed together. printout renders the same fields as
 * indented text, and equals and hashCode compare and mix them field by field in that order.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_GetSlotInfo extends M_Cmd_Reply implements Marshallable {

	/**
	 * Bit masks tested against flags; printout names each set bit, and any other bits appear only
	 * inside the raw number it prints.
	 */
	public static final int flags_Unformatted = 0x01;
	public static final int flags_Authenticated = 0x02;

	public M_Word ic;

	/**
	 * Raw word sent as is; the flags_ masks above pick out its named bits.
	 */
	public long flags;

	public M_TokenInfo tokens[];

	public M_FileInfo files[];

	public M_Word freespace;

	public M_KMHash auth_key;

	/**
	 * Passes -1, which the tag test below lets through without checking.
	 */
	public void marshall(MarshallContext ctx) throws MarshallTypeError {
		marshall(ctx, -1);
	}

	public void marshall(MarshallContext ctx, int expectedTag)
			throws MarshallTypeError {
		int actualTag = expectedTag;

		// Only -1 (no check) or 29 is accepted, and any other tag throws before anything is
		// written to ctx.
		if (actualTag != -1 && actualTag != 29) {
			throw new MarshallTypeError(
					"In M_Cmd_Reply_GetSlotInfo tag not legal value: "
							+ actualTag);
		}

		// A null ic is written through M_Word.marshallNull instead of being rejected, unlike
		// auth_key below.
		if (ic == null) {
			M_Word.marshallNull(ctx);
		} else {
			ic.marshall(ctx);
		}

		ctx.stuffWord(flags);

		// A null array goes out as count 0, so the constructor reads it back as an empty array,
		// not null; for example tokens = null writes 0 and leads to new M_TokenInfo[0].
		int n_tokens = tokens == null ? 0 : tokens.length;
		ctx.stuffWord(n_tokens);
		for (int i = 0; i < n_tokens; i++) {
			if (tokens == null) {
				throw new MarshallTypeError("Member " + i
						+ " of field tokens of M_Cmd_Reply_GetSlotInfo"
						+ " may not be null");
			}
			tokens[i].marshall(ctx);
		}

		int n_files = files == null ? 0 : files.length;
		ctx.stuffWord(n_files);
		for (int i = 0; i < n_files; i++) {
			if (files == null) {
				throw new MarshallTypeError("Member " + i
						+ " of field files of M_Cmd_Reply_GetSlotInfo"
						+ " may not be null");
			}
			files[i].marshall(ctx);
		}

		if (freespace == null) {
			M_Word.marshallNull(ctx);
		} else {
			freespace.marshall(ctx);
		}

		// auth_key has no null encoding here, so a null value throws MarshallTypeError after the
		// earlier fields have already been written to ctx.
		if (auth_key == null) {
			throw new MarshallTypeError(
					"Field auth_key of M_Cmd_Reply_GetSlotInfo may not be null");
		}
		auth_key.marshall(ctx);
	}

	public void printout(PrintoutContext ctx) {
		ctx.pushIndent(".ic");
		if (ic == null) {
			M_Word.printoutNull(ctx);
		} else {
			ic.printout(ctx);
		}
		ctx.popIndent();

		// Prints the names of set bits, then the raw value; flags = 3 gives ".flags= Unformatted
		// Authenticated 3".
		ctx.print(".flags= ");
		if ((flags & flags_Unformatted) != 0)
			ctx.print("Unformatted ");
		if ((flags & flags_Authenticated) != 0)
			ctx.print("Authenticated ");
		ctx.print(flags);
		ctx.println("");

		int n_tokens = tokens == null ? 0 : tokens.length;

		// The count line mirrors the count word that marshall writes before the elements.
		ctx.println(".n_tokens= " + n_tokens);
		for (int i = 0; i < n_tokens; i++) {
			ctx.pushIndent(".tokens[" + i + "]");
			tokens[i].printout(ctx);
			ctx.popIndent();
		}

		int n_files = files == null ? 0 : files.length;

		ctx.println(".n_files= " + n_files);
		for (int i = 0; i < n_files; i++) {
			ctx.pushIndent(".files[" + i + "]");
			files[i].printout(ctx);
			ctx.popIndent();
		}

		ctx.pushIndent(".freespace");
		if (freespace == null) {
			M_Word.printoutNull(ctx);
		} else {
			freespace.printout(ctx);
		}
		ctx.popIndent();

		ctx.pushIndent(".auth_key");
		auth_key.printout(ctx);
		ctx.popIndent();
	}

	public boolean equals(Object rhs) {
		if (!(rhs instanceof M_Cmd_Reply_GetSlotInfo))
			return false;
		M_Cmd_Reply_GetSlotInfo theRhs = (M_Cmd_Reply_GetSlotInfo) rhs;

		if (ic == null) {
			if (theRhs.ic != null)
				return false;
		} else {
			if (!ic.equals(theRhs.ic))
				return false;
		}

		if (flags != theRhs.flags)
			return false;

		// Arrays match only if both are null, or both have the same length and pairwise-equal
		// elements in the same order.
		if (tokens != null) {
			if (theRhs.tokens == null)
				return false;
			if (tokens.length != theRhs.tokens.length)
				return false;
			for (int i = 0; i < tokens.length; i++) {
				if (!tokens[i].equals(theRhs.tokens[i]))
					return false;
			}
		} else if (theRhs.tokens != null)
			return false;

		if (files != null) {
			if (theRhs.files == null)
				return false;
			if (files.length != theRhs.files.length)
				return false;
			for (int i = 0; i < files.length; i++) {
				if (!files[i].equals(theRhs.files[i]))
					return false;
			}
		} else if (theRhs.files != null)
			return false;

		if (freespace == null) {
			if (theRhs.freespace != null)
				return false;
		} else {
			if (!freespace.equals(theRhs.freespace))
				return false;
		}

		if (auth_key == null) {
			if (theRhs.auth_key != null)
				return false;
		} else {
			if (!auth_key.equals(theRhs.auth_key))
				return false;
		}

		return true;
	}

	/**
	 * Folds the fields in the same order as equals with multiply-by-31-then-add in a long, then
	 * casts to keep the low 32 bits; null fields and null arrays add nothing.
	 */
	public int hashCode() {
		long hash = 0;
		hash *= 31;
		hash += (ic == null ? 0 : ic.hashCode());
		hash *= 31;
		hash += flags;
		if (tokens != null) {
			for (int i = 0; i < tokens.length; i++) {
				hash *= 31;
				hash += tokens[i].hashCode();
			}
		}
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				hash *= 31;
				hash += files[i].hashCode();
			}
		}
		hash *= 31;
		hash += (freespace == null ? 0 : freespace.hashCode());
		hash *= 31;
		hash += (auth_key == null ? 0 : auth_key.hashCode());
		return (int) hash;
	}

	public M_Cmd_Reply_GetSlotInfo(UnmarshallContext ctx)
			throws UnmarshallNoDataLeft, MarshallTypeError {

		ic = new M_Word(ctx);

		flags = ctx.pullWord();

		// The count word is cast to int and used at once as the array size; the elements are then
		// read in stream order.
		int n_tokens = (int) ctx.pullWord();
		tokens = new M_TokenInfo[n_tokens];
		for (int i = 0; i < n_tokens; i++) {
			tokens[i] = new M_TokenInfo(ctx);
		}

		int n_files = (int) ctx.pullWord();
		files = new M_FileInfo[n_files];
		for (int i = 0; i < n_files; i++) {
			files[i] = new M_FileInfo(ctx);
		}

		freespace = new M_Word(ctx);

		auth_key = new M_KMHash(ctx);

	}

	/**
	 * Leaves every field at its default for the caller to fill; auth_key must be set before
	 * marshall.
	 */
	public M_Cmd_Reply_GetSlotInfo() {
		;
	}

}
