/*
 * Carries the reply to ReadFile as one M_ByteBlock, data, which is read and written directly and
 * printed under a .data label.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_ReadFile extends M_Cmd_Reply implements Marshallable {
	public M_ByteBlock data;

	public M_Cmd_Reply_ReadFile() {
	}

	public M_Cmd_Reply_ReadFile(UnmarshallContext context) throws UnmarshallNoDataLeft, MarshallTypeError {
		super();
		this.data = new M_ByteBlock(context);
	}

	public void marshall(MarshallContext context) throws MarshallTypeError {
		marshall(context, -1);
	}

	public void marshall(MarshallContext context, int tag) throws MarshallTypeError {
		// A tag of -1 skips the check. Otherwise only the ReadFile tag is accepted, and the check
		// happens before any bytes are written.
		if (tag != -1 && tag != M_Cmd.ReadFile) throw new MarshallTypeError("In M_Cmd_Reply_ReadFile tag not legal value: " + tag);
		// Null data goes through M_ByteBlock.marshallNull rather than throwing, and equals counts
		// two replies with null data as equal.
		if (this.data == null) M_ByteBlock.marshallNull(context);
		else this.data.marshall(context);
	}

	public void printout(PrintoutContext context) {
		context.pushIndent(".data");
		if (this.data == null) M_ByteBlock.printoutNull(context);
		else this.data.printout(context);
		context.popIndent();
	}

	public boolean equals(Object o) {
		if (!(o instanceof M_Cmd_Reply_ReadFile)) { return false; }
		M_Cmd_Reply_ReadFile p = (M_Cmd_Reply_ReadFile)o;
		if (this.data == null) {
			if (p.data != null) return false;
		} else if (!this.data.equals(p.data)) { return false; }
		return true;
	}

	public int hashCode() {
		long hc = 0;
		hc = 31 * hc + ((this.data == null) ? 0 : this.data.hashCode());
		return (int)hc;
	}

}
