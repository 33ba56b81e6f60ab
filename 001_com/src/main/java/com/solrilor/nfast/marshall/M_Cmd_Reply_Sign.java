/*
 * Carries the reply to the Sign command, which is a single ciphertext field. marshall writes that
 * field through the context, the constructor taking an UnmarshallContext reads it back in the same
 * way, and equals and hashCode compare by that field alone.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_Sign extends M_Cmd_Reply implements Marshallable
{
	public M_CipherText sig;

	public void marshall(MarshallContext __c) throws MarshallTypeError
	{
		marshall(__c,-1);
	}

	public void marshall(MarshallContext __c, int tag) throws MarshallTypeError
	{
		// A tag of -1 skips the check; any other tag must equal M_Cmd.Sign.
		if (tag!=-1 && tag!=M_Cmd.Sign)
			throw new MarshallTypeError("In M_Cmd_Reply_Sign tag not legal value: "+tag);

		if (sig==null) throw new MarshallTypeError("Field sig of M_Cmd_Reply_Sign may not be null");
		sig.marshall(__c);
	}

	public void printout(PrintoutContext __c)
	{
		__c.pushIndent(".sig");
		sig.printout(__c);
		__c.popIndent();
	}

	public boolean equals(Object __ot)
	{
		if (!(__ot instanceof M_Cmd_Reply_Sign)) return false;
		M_Cmd_Reply_Sign __o=(M_Cmd_Reply_Sign)__ot;
		if (sig==null)  {if (__o.sig!=null)  return false; }
		  else if (!sig.equals(__o.sig))  return false;
		return true;
	}
	public int hashCode()
	{
		long __x=0;
		// Starting from zero, the result is simply sig's hash, or 0 when sig is null.
		__x=31*__x+(long)((sig==null)?0:sig.hashCode());
		return (int)__x;
	}

	public M_Cmd_Reply_Sign() {}

	public M_Cmd_Reply_Sign(UnmarshallContext __c) throws UnmarshallNoDataLeft, MarshallTypeError
	{
		sig=new M_CipherText(__c);
	}


}
