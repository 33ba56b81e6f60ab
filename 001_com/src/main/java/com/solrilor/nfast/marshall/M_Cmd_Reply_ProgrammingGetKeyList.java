/*
 * Carries the reply to ProgrammingGetKeyList: a vsn word followed by two counted arrays of
 * M_ProgrammingKeyListEntry, kfcs and then kfis. On the wire each array is a count word followed
 * by that many entries. The constructor, marshall, printout, equals and hashCode all walk the
 * fields in this same order, and the reading and writing orders must stay in step for a round trip
 * to work.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_ProgrammingGetKeyList extends M_Cmd_Reply implements Marshallable {
	public M_Word vsn;
	public M_ProgrammingKeyListEntry[] kfcs;
	public M_ProgrammingKeyListEntry[] kfis;

	public M_Cmd_Reply_ProgrammingGetKeyList() {
	}

	public M_Cmd_Reply_ProgrammingGetKeyList(UnmarshallContext context) throws UnmarshallNoDataLeft, MarshallTypeError {
		super();
		this.vsn = new M_Word(context);
		// The count word is cast to int and used as the array size. The entries are then read one
		// after another, in the order marshall wrote them.
		int n_kfcs = (int)context.pullWord();
		this.kfcs = new M_ProgrammingKeyListEntry[n_kfcs];
		for (int i = 0; i < n_kfcs; ++i) {
			this.kfcs[i] = new M_ProgrammingKeyListEntry(context);
		}
		int n_kfis = (int)context.pullWord();
		this.kfis = new M_ProgrammingKeyListEntry[n_kfis];
		for (int i = 0; i < n_kfis; ++i) {
			this.kfis[i] = new M_ProgrammingKeyListEntry(context);
		}
	}

	public void marshall(MarshallContext context) throws MarshallTypeError {
		marshall(context, -1);
	}

	public void marshall(MarshallContext context, int tag) throws MarshallTypeError {
		if (tag != -1 && tag != M_Cmd.ProgrammingGetKeyList) throw new MarshallTypeError("In M_Cmd_Reply_ProgrammingGetKeyList tag not legal value: " + tag);
		if (this.vsn == null) M_Word.marshallNull(context);
		else this.vsn.marshall(context);
		// A null array is written as count 0, so it unmarshalls back as an empty array rather than
		// null. A null element instead throws with its index, by which time the count and the
		// earlier entries are already in the context.
		int n_kfcs = (this.kfcs == null) ? 0 : this.kfcs.length;
		context.stuffWord(n_kfcs);
		for (int i = 0; i < n_kfcs; ++i) {
			if (this.kfcs[i] == null) { throw new MarshallTypeError("Member " + i + " of field kfcs of M_Cmd_Reply_ProgrammingGetKeyList may not be null"); }
			this.kfcs[i].marshall(context);
		}
		int n_kfis = (this.kfis == null) ? 0 : this.kfis.length;
		context.stuffWord(n_kfis);
		for (int i = 0; i < n_kfis; ++i) {
			if (this.kfis[i] == null) { throw new MarshallTypeError("Member " + i + " of field kfis of M_Cmd_Reply_ProgrammingGetKeyList may not be null"); }
			this.kfis[i].marshall(context);
		}
	}

	public void printout(PrintoutContext context) {
		context.pushIndent(".vsn");
		if (this.vsn == null) M_Word.printoutNull(context);
		else this.vsn.printout(context);
		context.popIndent();
		// A null array prints as .n_kfcs= 0, and each element is printed under an indented label
		// such as .kfcs[0].
		int n_kfcs = (this.kfcs == null) ? 0 : this.kfcs.length;
		context.println((".n_kfcs= ") + n_kfcs);
		for (int i = 0; i < n_kfcs; ++i) {
			context.pushIndent((".kfcs[") + i + "]");
			this.kfcs[i].printout(context);
			context.popIndent();
		}
		int n_kfis = (this.kfis == null) ? 0 : this.kfis.length;
		context.println((".n_kfis= ") + n_kfis);
		for (int i = 0; i < n_kfis; ++i) {
			context.pushIndent((".kfis[") + i + "]");
			this.kfis[i].printout(context);
			context.popIndent();
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof M_Cmd_Reply_ProgrammingGetKeyList)) { return false; }
		M_Cmd_Reply_ProgrammingGetKeyList p = (M_Cmd_Reply_ProgrammingGetKeyList)o;
		if (this.vsn == null) {
			if (p.vsn != null) return false;
		} else if (!this.vsn.equals(p.vsn)) { return false; }
		// equals treats a null array and an empty array as different, even though both marshall
		// the same way. Elements are compared by position, so the same entries in a different
		// order are unequal.
		if (this.kfcs == null) {
			if (p.kfcs != null) return false;
		} else {
			if (p.kfcs == null) return false;
			if (this.kfcs.length != p.kfcs.length) return false;
			for (int i = 0; i < this.kfcs.length; ++i) {
				if (!this.kfcs[i].equals(p.kfcs[i])) { return false; }
			}
		}
		if (this.kfis == null) {
			if (p.kfis != null) return false;
		} else {
			if (p.kfis == null) return false;
			if (this.kfis.length != p.kfis.length) return false;
			for (int i = 0; i < this.kfis.length; ++i) {
				if (!this.kfis[i].equals(p.kfis[i])) { return false; }
			}
		}
		return true;
	}

	public int hashCode() {
		long hc = 0;
		hc = 31 * hc + ((this.vsn == null) ? 0 : this.vsn.hashCode());
		// Each element is folded in by position, and a null array adds nothing. A null array and
		// an empty one therefore hash alike.
		if (this.kfcs != null) {
			for (int i = 0; i < this.kfcs.length; ++i) {
				hc = 31 * hc + this.kfcs[i].hashCode();
			}
		}
		if (this.kfis != null) {
			for (int i = 0; i < this.kfis.length; ++i) {
				hc = 31 * hc + this.kfis[i].hashCode();
			}
		}
		return (int)hc;
	}

}
