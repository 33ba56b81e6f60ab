/*
 * Holds three big-number fields, a, p and n, and moves them to and from the wire in that fixed
 * order. Each field may be null: marshall writes a null through M_Bignum.marshallNull, and
 * printout uses M_Bignum.printoutNull. Decoding always builds three new M_Bignum objects, so every
 * field is non-null after reading a stream. equals and hashCode treat two nulls as equal and hash
 * a null as 0.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_ModExp
   extends M_Cmd_Args
   implements Marshallable
{
    public M_Bignum a;
    public M_Bignum p;
    public M_Bignum n;


    public void marshall(MarshallContext mc)
	throws MarshallTypeError
    {
	marshall(mc, -1);
    }

    public void marshall(MarshallContext mc, int expectTag)
	throws MarshallTypeError
    {
      // Accepts only -1 (no check) or this class's own tag value.
      if (expectTag != -1 && expectTag != 0x1)
        throw new MarshallTypeError("In M_Cmd_Args_ModExp tag not legal value: " + (expectTag));
      // The order a, p, n must match the constructor's reads. A null is encoded by marshallNull
      // rather than rejected.
      if (a == null) M_Bignum.marshallNull(mc); else a.marshall(mc);
      if (p == null) M_Bignum.marshallNull(mc); else p.marshall(mc);
      if (n == null) M_Bignum.marshallNull(mc); else n.marshall(mc);
    }

    public void printout(PrintoutContext pc)
    {
      pc.pushIndent(".a");
	if (a == null) M_Bignum.printoutNull(pc); else a.printout(pc);
      pc.popIndent();
      pc.pushIndent(".p");
	if (p == null) M_Bignum.printoutNull(pc); else p.printout(pc);
      pc.popIndent();
      pc.pushIndent(".n");
	if (n == null) M_Bignum.printoutNull(pc); else n.printout(pc);
      pc.popIndent();
    }

    /**
     * The parameter named a hides the field a, so the fields are reached through this.
     */
    public boolean equals(Object a)
    {
    	if(!(a instanceof M_Cmd_Args_ModExp)) return false;
    	M_Cmd_Args_ModExp aa = (M_Cmd_Args_ModExp) a;
    	if(this.a == null)
        {
    	    if(aa.a != null) return false;
        }
        else if(!this.a.equals(aa.a)) return false;
    	if(this.p == null)
        {
    	    if(aa.p != null) return false;
        }
        else if(!this.p.equals(aa.p)) return false;
    	if(this.n == null)
        {
    	    if(aa.n != null) return false;
        }
        else if(!this.n.equals(aa.n)) return false;
    	return true;
    }
    
    public int hashCode()
    {
    	long hashCode = 0;
    	// If a hashes to 5 and p and n are null, the steps give 5, 155 and 4805.
    	hashCode = 31*hashCode + (a == null ? 0 : a.hashCode());
    	hashCode = 31*hashCode + (p == null ? 0 : p.hashCode());
    	hashCode = 31*hashCode + (n == null ? 0 : n.hashCode());
    	return (int) hashCode;
    }

    public M_Cmd_Args_ModExp()
    {
    }
    public M_Cmd_Args_ModExp(UnmarshallContext uc)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
    a = new M_Bignum(uc);
    p = new M_Bignum(uc);
    n = new M_Bignum(uc);
    }}
