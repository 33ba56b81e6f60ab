/*
 * Carries a reply holding one M_Bignum, r, which is read and written directly with no count or tag
 * around it.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_RSAImmedSignDecrypt extends M_Cmd_Reply implements Marshallable {
	public M_Bignum r;

	public M_Cmd_Reply_RSAImmedSignDecrypt() {
	}

	public M_Cmd_Reply_RSAImmedSignDecrypt(UnmarshallContext context) throws UnmarshallNoDataLeft, MarshallTypeError {
		super();
		this.r = new M_Bignum(context);
	}

	public void marshall(MarshallContext context) throws MarshallTypeError {
		marshall(context, -1);
	}

	public void marshall(MarshallContext context, int tag) throws MarshallTypeError {
		// The same reply type is accepted under both the RSAImmedSignDecrypt and
		// RSAImmedVerifyEncrypt tags, as well as -1 from the one-argument overload. Any other tag
		// throws before anything is written.
		if (tag != -1 && tag != M_Cmd.RSAImmedSignDecrypt && tag != M_Cmd.RSAImmedVerifyEncrypt) throw new MarshallTypeError("In M_Cmd_Reply_RSAImmedSignDecrypt tag not legal value: " + tag);
		// A null r is not rejected here; it is written through M_Bignum.marshallNull, and printout
		// uses M_Bignum.printoutNull.
		if (this.r == null) M_Bignum.marshallNull(context);
		else this.r.marshall(context);
	}

	public void printout(PrintoutContext context) {
		context.pushIndent(".r");
		if (this.r == null) M_Bignum.printoutNull(context);
		else this.r.printout(context);
		context.popIndent();
	}

	public boolean equals(Object o) {
		if (!(o instanceof M_Cmd_Reply_RSAImmedSignDecrypt)) { return false; }
		M_Cmd_Reply_RSAImmedSignDecrypt p = (M_Cmd_Reply_RSAImmedSignDecrypt)o;
		if (this.r == null) {
			if (p.r != null) return false;
		} else if (!this.r.equals(p.r)) { return false; }
		return true;
	}

	public int hashCode() {
		long hc = 0;
		hc = 31 * hc + ((this.r == null) ? 0 : this.r.hashCode());
		return (int)hc;
	}

}
