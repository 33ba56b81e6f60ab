/*
 * Carries a reply made of a list of slot entries and moves it to and from a word stream. marshall
 * writes the element count and then each element, and the UnmarshallContext constructor reads the
 * count and builds that many elements in order. printout, equals and hashCode walk the same array.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_GetSlotList extends M_Cmd_Reply implements
		Marshallable {

	public M_SlotListData slots[];

	public void marshall(MarshallContext ctx) throws MarshallTypeError {
		marshall(ctx, -1);
	}

	public void marshall(MarshallContext ctx, int expectedTag)
			throws MarshallTypeError {
		int actualTag = expectedTag;

		// Accepts -1 (no check) or 28; any other tag throws before anything is written.
		if (actualTag != -1 && actualTag != 28) {
			throw new MarshallTypeError(
					"In M_Cmd_Reply_GetSlotList tag not legal value: "
							+ actualTag);
		}

		// A null slots array is written as count 0, which the constructor reads back as an empty
		// array.
		int n_slots = slots == null ? 0 : slots.length;
		ctx.stuffWord(n_slots);
		for (int i = 0; i < n_slots; i++) {
			if (slots == null) {
				throw new MarshallTypeError("Member " + i
						+ " of field slots of M_Cmd_Reply_GetSlotList"
						+ " may not be null");
			}
			slots[i].marshall(ctx);
		}
	}

	public void printout(PrintoutContext ctx) {

		int n_slots = slots == null ? 0 : slots.length;

		ctx.println(".n_slots= " + n_slots);
		for (int i = 0; i < n_slots; i++) {
			ctx.pushIndent(".slots[" + i + "]");
			slots[i].printout(ctx);
			ctx.popIndent();
		}
	}

	public boolean equals(Object rhs) {
		if (!(rhs instanceof M_Cmd_Reply_GetSlotList))
			return false;
		M_Cmd_Reply_GetSlotList theRhs = (M_Cmd_Reply_GetSlotList) rhs;

		// Lists match only if both are null, or both have equal length and pairwise-equal
		// elements.
		if (slots != null) {
			if (theRhs.slots == null)
				return false;
			if (slots.length != theRhs.slots.length)
				return false;
			for (int i = 0; i < slots.length; i++) {
				if (!slots[i].equals(theRhs.slots[i]))
					return false;
			}
		} else if (theRhs.slots != null)
			return false;

		return true;
	}

	public int hashCode() {
		long hash = 0;
		if (slots != null) {
			for (int i = 0; i < slots.length; i++) {
				// Base-31 fold over the element hashes; two slots with hashes 1 and 2 give 31*1+2
				// = 33.
				hash = 31 * hash + slots[i].hashCode();
			}
		}
		return (int) hash;
	}

	public M_Cmd_Reply_GetSlotList(UnmarshallContext ctx)
			throws UnmarshallNoDataLeft, MarshallTypeError {

		// The count word, cast to int, sizes the array before any element is read.
		int n_slots = (int) ctx.pullWord();
		slots = new M_SlotListData[n_slots];
		for (int i = 0; i < n_slots; i++) {
			slots[i] = new M_SlotListData(ctx);
		}

	}

	public M_Cmd_Reply_GetSlotList() {
		;
	}

}
