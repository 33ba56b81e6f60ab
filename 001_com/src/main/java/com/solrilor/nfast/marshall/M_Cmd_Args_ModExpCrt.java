/*
 * Holds six big-number fields and transfers them in the fixed order a, p, q, dmp1, dmq1, iqmp; the
 * stream constructor reads them back in that same order. Any field may be null when marshalling or
 * printing, because nulls go through M_Bignum.marshallNull and M_Bignum.printoutNull instead of
 * raising errors. After decoding, every field is a new M_Bignum. marshall accepts two different
 * tag values, so this layout is valid under either.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_ModExpCrt
   extends M_Cmd_Args
   implements Marshallable
{
    public M_Bignum a;
    public M_Bignum p;
    public M_Bignum q;
    public M_Bignum dmp1;
    public M_Bignum dmq1;
    public M_Bignum iqmp;


    public void marshall(MarshallContext mc)
	throws MarshallTypeError
    {
	// Passing -1 disables the tag check.
	marshall(mc, -1);
    }

    public void marshall(MarshallContext mc, int expectTag)
	throws MarshallTypeError
    {
      // Two tag values are legal for this layout, plus -1 for no check.
      if (expectTag != -1 && expectTag != 0x2 && expectTag != 0x3)
        throw new MarshallTypeError("In M_Cmd_Args_ModExpCrt tag not legal value: " + (expectTag));
      // Reordering these six writes without changing the constructor the same way would make later
      // fields decode into the wrong slots.
      if (a == null) M_Bignum.marshallNull(mc); else a.marshall(mc);
      if (p == null) M_Bignum.marshallNull(mc); else p.marshall(mc);
      if (q == null) M_Bignum.marshallNull(mc); else q.marshall(mc);
      if (dmp1 == null) M_Bignum.marshallNull(mc); else dmp1.marshall(mc);
      if (dmq1 == null) M_Bignum.marshallNull(mc); else dmq1.marshall(mc);
      if (iqmp == null) M_Bignum.marshallNull(mc); else iqmp.marshall(mc);
    }

    /**
     * Each field is printed under its own label and indent level. Every pushIndent needs its
     * popIndent, or later output is indented wrongly.
     */
    public void printout(PrintoutContext pc)
    {
      pc.pushIndent(".a");
	if (a == null) M_Bignum.printoutNull(pc); else a.printout(pc);
      pc.popIndent();
      pc.pushIndent(".p");
	if (p == null) M_Bignum.printoutNull(pc); else p.printout(pc);
      pc.popIndent();
      pc.pushIndent(".q");
	if (q == null) M_Bignum.printoutNull(pc); else q.printout(pc);
      pc.popIndent();
      pc.pushIndent(".dmp1");
	if (dmp1 == null) M_Bignum.printoutNull(pc); else dmp1.printout(pc);
      pc.popIndent();
      pc.pushIndent(".dmq1");
	if (dmq1 == null) M_Bignum.printoutNull(pc); else dmq1.printout(pc);
      pc.popIndent();
      pc.pushIndent(".iqmp");
	if (iqmp == null) M_Bignum.printoutNull(pc); else iqmp.printout(pc);
      pc.popIndent();
    }

    /**
     * The parameter a hides the field a, so the fields are reached through this.
     */
    public boolean equals(Object a)
    {
    	if(!(a instanceof M_Cmd_Args_ModExpCrt)) return false;
    	M_Cmd_Args_ModExpCrt aa = (M_Cmd_Args_ModExpCrt) a;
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
    	if(this.q == null)
        {
    	    if(aa.q != null) return false;
        }
        else if(!this.q.equals(aa.q)) return false;
    	if(this.dmp1 == null)
        {
    	    if(aa.dmp1 != null) return false;
        }
        else if(!this.dmp1.equals(aa.dmp1)) return false;
    	if(this.dmq1 == null)
        {
    	    if(aa.dmq1 != null) return false;
        }
        else if(!this.dmq1.equals(aa.dmq1)) return false;
    	if(this.iqmp == null)
        {
    	    if(aa.iqmp != null) return false;
        }
        else if(!this.iqmp.equals(aa.iqmp)) return false;
    	return true;
    }
    
    public int hashCode()
    {
    	// Folds the six fields with 31 in a long. Overflow in the long is silent, and only the low
    	// 32 bits survive the final cast.
    	long hashCode = 0;
    	hashCode = 31*hashCode + (a == null ? 0 : a.hashCode());
    	hashCode = 31*hashCode + (p == null ? 0 : p.hashCode());
    	hashCode = 31*hashCode + (q == null ? 0 : q.hashCode());
    	hashCode = 31*hashCode + (dmp1 == null ? 0 : dmp1.hashCode());
    	hashCode = 31*hashCode + (dmq1 == null ? 0 : dmq1.hashCode());
    	hashCode = 31*hashCode + (iqmp == null ? 0 : iqmp.hashCode());
    	return (int) hashCode;
    }

    public M_Cmd_Args_ModExpCrt()
    {
    }
    public M_Cmd_Args_ModExpCrt(UnmarshallContext uc)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
    // Reads mirror marshall's order exactly. Running out of data partway throws
    // UnmarshallNoDataLeft.
    a = new M_Bignum(uc);
    p = new M_Bignum(uc);
    q = new M_Bignum(uc);
    dmp1 = new M_Bignum(uc);
    dmq1 = new M_Bignum(uc);
    iqmp = new M_Bignum(uc);
    }}
