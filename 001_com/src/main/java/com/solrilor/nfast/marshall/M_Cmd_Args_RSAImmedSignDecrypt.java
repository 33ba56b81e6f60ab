/*
 * Carries six M_Bignum values for the RSAImmedSignDecrypt command: m, then k_p, k_q, k_dmp1,
 * k_dmq1 and k_iqmp. None is required. marshall encodes each null through M_Bignum.marshallNull
 * and printout uses M_Bignum.printoutNull, so the only MarshallTypeError thrown here is for a
 * wrong tag. The UnmarshallContext constructor reads the six in the order marshall writes them,
 * and equals and hashCode walk that order too.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_RSAImmedSignDecrypt extends M_Cmd_Args implements Marshallable {
	public M_Bignum  m;
	public M_Bignum  k_p;
	public M_Bignum  k_q;
	public M_Bignum  k_dmp1;
	public M_Bignum  k_dmq1;
	public M_Bignum  k_iqmp;
	public void marshall (MarshallContext context) throws MarshallTypeError {
		marshall(context,-1);
	}
	public void marshall (MarshallContext context, int requestedtag) throws MarshallTypeError {
		// -1 means no requested tag; otherwise only the RSAImmedSignDecrypt command code is
		// accepted.
		if (requestedtag != -1 && requestedtag != M_Cmd.RSAImmedSignDecrypt)
			throw new MarshallTypeError("In M_Cmd_Args_RSAImmedSignDecrypt tag not legal value: "+requestedtag);
		// This order is the wire order. Because all six fields share the M_Bignum format, swapping
		// two lines here without swapping them in the decoding constructor would exchange values
		// on decode with no type error.
		if (m == null)
			M_Bignum.marshallNull(context);
		else
			m.marshall(context);
		if (k_p == null)
			M_Bignum.marshallNull(context);
		else
			k_p.marshall(context);
		if (k_q == null)
			M_Bignum.marshallNull(context);
		else
			k_q.marshall(context);
		if (k_dmp1 == null)
			M_Bignum.marshallNull(context);
		else
			k_dmp1.marshall(context);
		if (k_dmq1 == null)
			M_Bignum.marshallNull(context);
		else
			k_dmq1.marshall(context);
		if (k_iqmp == null)
			M_Bignum.marshallNull(context);
		else
			k_iqmp.marshall(context);
	}
	public void printout(PrintoutContext context) {
		context.pushIndent(".m");
		if (m==null)
			M_Bignum.printoutNull(context);
		else
			m.printout(context);
		context.popIndent();
		context.pushIndent(".k_p");
		if (k_p==null)
			M_Bignum.printoutNull(context);
		else
			k_p.printout(context);
		context.popIndent();
		context.pushIndent(".k_q");
		if (k_q==null)
			M_Bignum.printoutNull(context);
		else
			k_q.printout(context);
		context.popIndent();
		context.pushIndent(".k_dmp1");
		if (k_dmp1==null)
			M_Bignum.printoutNull(context);
		else
			k_dmp1.printout(context);
		context.popIndent();
		context.pushIndent(".k_dmq1");
		if (k_dmq1==null)
			M_Bignum.printoutNull(context);
		else
			k_dmq1.printout(context);
		context.popIndent();
		context.pushIndent(".k_iqmp");
		if (k_iqmp==null)
			M_Bignum.printoutNull(context);
		else
			k_iqmp.printout(context);
		context.popIndent();
	}
	/**
	 * Equal only when each of the six fields is null in both or equal by its own equals; an object
	 * of another type, or null, gives false.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof M_Cmd_Args_RSAImmedSignDecrypt)) return false;
		M_Cmd_Args_RSAImmedSignDecrypt other = (M_Cmd_Args_RSAImmedSignDecrypt)o;
		if (m == null) {
			if (other.m != null)
				return false;
		} else
			if (!m.equals(other.m))
				return false;
		if (k_p == null) {
			if (other.k_p != null)
				return false;
		} else
			if (!k_p.equals(other.k_p))
				return false;
		if (k_q == null) {
			if (other.k_q != null)
				return false;
		} else
			if (!k_q.equals(other.k_q))
				return false;
		if (k_dmp1 == null) {
			if (other.k_dmp1 != null)
				return false;
		} else
			if (!k_dmp1.equals(other.k_dmp1))
				return false;
		if (k_dmq1 == null) {
			if (other.k_dmq1 != null)
				return false;
		} else
			if (!k_dmq1.equals(other.k_dmq1))
				return false;
		if (k_iqmp == null) {
			if (other.k_iqmp != null)
				return false;
		} else
			if (!k_iqmp.equals(other.k_iqmp))
				return false;
		return true;
	}
	public int hashCode() {
		long rv=0;
		rv=31*rv+(m==null?0:m.hashCode());
		rv=31*rv+(k_p==null?0:k_p.hashCode());
		rv=31*rv+(k_q==null?0:k_q.hashCode());
		rv=31*rv+(k_dmp1==null?0:k_dmp1.hashCode());
		rv=31*rv+(k_dmq1==null?0:k_dmq1.hashCode());
		rv=31*rv+(k_iqmp==null?0:k_iqmp.hashCode());
		// For six fields that each hash to 1, rv runs 1, 32, 993, 30784, 954305, 29583456, which
		// still fits in an int before the cast.
		return (int) rv;
	}
	public M_Cmd_Args_RSAImmedSignDecrypt () {
	}
	/**
	 * Each field is decoded in turn and given a new object, so a decoded instance has no null
	 * fields.
	 */
	public M_Cmd_Args_RSAImmedSignDecrypt (UnmarshallContext context) throws UnmarshallNoDataLeft, MarshallTypeError {
		m = new M_Bignum (context);
		k_p = new M_Bignum (context);
		k_q = new M_Bignum (context);
		k_dmp1 = new M_Bignum (context);
		k_dmq1 = new M_Bignum (context);
		k_iqmp = new M_Bignum (context);
	}
}
