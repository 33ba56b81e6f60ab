/*
 * Holds the reply to an OldExtEnquiry command as a version word followed by a body whose shape
 * depends on that version. The unmarshalling constructor reads the version first and picks the
 * body type from it. marshall writes the version and then passes that same value to the body as
 * its tag. printout, equals and hashCode follow the same version-then-body order.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_OldExtEnquiry extends M_Cmd_Reply implements Marshallable {
	public M_OldExtEnqVer_Data data;
	public long version;

	public M_Cmd_Reply_OldExtEnquiry() {
	}

	public M_Cmd_Reply_OldExtEnquiry(UnmarshallContext context) throws UnmarshallNoDataLeft, MarshallTypeError {
		super();
		this.version = context.pullWord();
		// Version 0 carries no body and leaves data null, and M_OldExtEnqVer.One reads a One body.
		// Any other value throws, so an unknown version never yields a reply.
		switch ((int)this.version) {
		case 0:
			break;
		case M_OldExtEnqVer.One:
			this.data = new M_OldExtEnqVer_Data_One(context);
			break;
		default:
			throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
		}
	}

	public void marshall(MarshallContext context) throws MarshallTypeError {
		marshall(context, -1);
	}

	public void marshall(MarshallContext context, int tag) throws MarshallTypeError {
		if (tag != -1 && tag != M_Cmd.OldExtEnquiry) throw new MarshallTypeError("In M_Cmd_Reply_OldExtEnquiry tag not legal value: " + tag);
		context.stuffWord(this.version);
		// Version 0 requires data to be null. Every other version requires a non-null data, which
		// then checks the version itself as its own tag.
		switch ((int)this.version) {
		case 0:
			if (this.data != null) { throw new MarshallTypeError("non null data while marshalling varadic type"); }
			return;
		default:
			if (this.data == null) { throw new MarshallTypeError("Field data of M_Cmd_Reply_OldExtEnquiry may not be null"); }
			this.data.marshall(context, (int)this.version);
			return;
		}
	}

	public void printout(PrintoutContext context) {
		context.println((".version= ") + M_OldExtEnqVer.toString(this.version) + " " + this.version);
		context.pushIndent(".data");
		switch ((int)this.version) {
		case 0:
			context.println((" empty"));
			break;
		case M_OldExtEnqVer.One:
			context.pushIndent(".one");
			this.data.printout(context);
			context.popIndent();
			break;
		}
		context.popIndent();
	}

	public boolean equals(Object o) {
		if (!(o instanceof M_Cmd_Reply_OldExtEnquiry)) { return false; }
		M_Cmd_Reply_OldExtEnquiry p = (M_Cmd_Reply_OldExtEnquiry)o;
		if (this.version != p.version) { return false; }
		if (this.data == null) {
			if (p.data != null) return false;
		} else if (!this.data.equals(p.data)) { return false; }
		return true;
	}

	public int hashCode() {
		long hc = 0;
		hc = 31 * hc + this.version;
		hc = 31 * hc + ((this.data == null) ? 0 : this.data.hashCode());
		return (int)hc;
	}

}
