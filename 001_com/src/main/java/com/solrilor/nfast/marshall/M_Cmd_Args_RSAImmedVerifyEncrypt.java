/*
 * Carries the three M_Bignum arguments of the RSAImmedVerifyEncrypt command: m, k_e and k_n. Any
 * of them may be null: marshall then writes M_Bignum.marshallNull and printout writes
 * M_Bignum.printoutNull. The UnmarshallContext constructor reads the three back in the order
 * written, and equals and hashCode use the same fields.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_RSAImmedVerifyEncrypt extends M_Cmd_Args implements Marshallable {
	public M_Bignum  m;
	public M_Bignum  k_e;
	public M_Bignum  k_n;
	public void marshall (MarshallContext context) throws MarshallTypeError {
		marshall(context,-1);
	}
	public void marshall (MarshallContext context, int requestedtag) throws MarshallTypeError {
		// Any tag other than -1, meaning no preference, or the RSAImmedVerifyEncrypt command code
		// throws before a field is written.
		if (requestedtag != -1 && requestedtag != M_Cmd.RSAImmedVerifyEncrypt)
			throw new MarshallTypeError("In M_Cmd_Args_RSAImmedVerifyEncrypt tag not legal value: "+requestedtag);
		if (m == null)
			M_Bignum.marshallNull(context);
		else
			m.marshall(context);
		if (k_e == null)
			M_Bignum.marshallNull(context);
		else
			k_e.marshall(context);
		if (k_n == null)
			M_Bignum.marshallNull(context);
		else
			k_n.marshall(context);
	}
	/**
	 * Each label push is matched by a pop in both the null and non-null branch, so the indent
	 * depth ends where it started.
	 */
	public void printout(PrintoutContext context) {
		context.pushIndent(".m");
		if (m==null)
			M_Bignum.printoutNull(context);
		else
			m.printout(context);
		context.popIndent();
		context.pushIndent(".k_e");
		if (k_e==null)
			M_Bignum.printoutNull(context);
		else
			k_e.printout(context);
		context.popIndent();
		context.pushIndent(".k_n");
		if (k_n==null)
			M_Bignum.printoutNull(context);
		else
			k_n.printout(context);
		context.popIndent();
	}
	public boolean equals(Object o) {
		if (!(o instanceof M_Cmd_Args_RSAImmedVerifyEncrypt)) return false;
		M_Cmd_Args_RSAImmedVerifyEncrypt other = (M_Cmd_Args_RSAImmedVerifyEncrypt)o;
		if (m == null) {
			if (other.m != null)
				return false;
		} else
			if (!m.equals(other.m))
				return false;
		if (k_e == null) {
			if (other.k_e != null)
				return false;
		} else
			if (!k_e.equals(other.k_e))
				return false;
		if (k_n == null) {
			if (other.k_n != null)
				return false;
		} else
			if (!k_n.equals(other.k_n))
				return false;
		return true;
	}
	public int hashCode() {
		long rv=0;
		rv=31*rv+(m==null?0:m.hashCode());
		rv=31*rv+(k_e==null?0:k_e.hashCode());
		rv=31*rv+(k_n==null?0:k_n.hashCode());
		// Hashes 2, 3 and 4 for m, k_e and k_n give rv values of 2, 65 and 2019.
		return (int) rv;
	}
	public M_Cmd_Args_RSAImmedVerifyEncrypt () {
	}
	public M_Cmd_Args_RSAImmedVerifyEncrypt (UnmarshallContext context) throws UnmarshallNoDataLeft, MarshallTypeError {
		m = new M_Bignum (context);
		k_e = new M_Bignum (context);
		k_n = new M_Bignum (context);
	}
}
