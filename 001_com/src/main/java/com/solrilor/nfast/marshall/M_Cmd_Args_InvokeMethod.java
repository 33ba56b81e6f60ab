/*
 * Holds the arguments of the InvokeMethod command and converts them to and from the wire form.
 * marshall writes a flags word followed by worldid, jobjid, signature and args. The unmarshalling
 * constructor reads the same sequence back, so the two must stay in step. printout renders the
 * fields with indentation, and equals and hashCode cover all five fields.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_InvokeMethod 
	extends M_Cmd_Args 
	implements Marshallable
{
	/**
	 * Written and read as a plain word. No flag bits are named here, so printout shows only its
	 * numeric value.
	 */
	public long flags;

	/* ".flags" mapped to Java field "flags" (long) */
	public M_WorldID worldid;
	public M_JObjID jobjid;
	public M_ASCIIString signature;
	public M_ByteBlock args;


	public void marshall(MarshallContext c) throws MarshallTypeError
	{
		marshall(c,-1);
	}

	/**
	 * Marshall with implicit tag</p>
	 *
	 * If you want to marshall something with an explicit tag, pass the
	 * tag you wish to use as the second argument.  Setting <code>itag</code>
	 * to <code>-1</code> is equivalent to calling <code>marshall(MarshallContext)</code>.
	 *
	 * @param c The marshalling context to use
	 * @param itag The tag option (non-negative for explicit tag)
	 */
	public void marshall(MarshallContext c,int itag) throws MarshallTypeError
	{
		// Accepts -1 or exactly the InvokeMethod command code; anything else throws before any
		// field is written.
		if (itag!=-1 && itag!=M_Cmd.InvokeMethod) 
			throw new MarshallTypeError("In M_Cmd_Args_InvokeMethod tag not legal value: "+itag);
		c.stuffWord(flags);
		// Both identifiers, worldid and jobjid, are mandatory and throw when null. signature and
		// args fall back to their null encoding.
		if (this.worldid==null)
			throw new MarshallTypeError("Field worldid of M_Cmd_Args_InvokeMethod may not be null");
		else
			this.worldid.marshall(c); 
		if (this.jobjid==null)
			throw new MarshallTypeError("Field jobjid of M_Cmd_Args_InvokeMethod may not be null");
		else
			this.jobjid.marshall(c); 
		if (this.signature==null)
			M_ASCIIString.marshallNull(c);
		else
			this.signature.marshall(c); 
		if (this.args==null)
			M_ByteBlock.marshallNull(c);
		else
			this.args.marshall(c); 
	}


	public void printout(PrintoutContext c)
	{
		c.print(".flags= ");
		c.print(this.flags);
		c.println("");
		c.pushIndent(".worldid");
		this.worldid.printout(c);
		c.popIndent();
		c.pushIndent(".jobjid");
		this.jobjid.printout(c);
		c.popIndent();
		c.pushIndent(".signature");
		if (this.signature==null)
			M_ASCIIString.printoutNull(c);
		else
			this.signature.printout(c);
		c.popIndent();
		c.pushIndent(".args");
		if (this.args==null)
			M_ByteBlock.printoutNull(c);
		else
			this.args.printout(c);
		c.popIndent();
	}

	/**
	 * A null field is equal only to a null field. flags is compared first as a plain number.
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof M_Cmd_Args_InvokeMethod))
			return false;
		M_Cmd_Args_InvokeMethod that=(M_Cmd_Args_InvokeMethod)o;
		if (this.flags!=that.flags)
			return false;
		if (this.worldid==null) {
			if (that.worldid!=null)
				return false;
		} else if (!this.worldid.equals(that.worldid))
			return false;
		if (this.jobjid==null) {
			if (that.jobjid!=null)
				return false;
		} else if (!this.jobjid.equals(that.jobjid))
			return false;
		if (this.signature==null) {
			if (that.signature!=null)
				return false;
		} else if (!this.signature.equals(that.signature))
			return false;
		if (this.args==null) {
			if (that.args!=null)
				return false;
		} else if (!this.args.equals(that.args))
			return false;
		return true;
	}

	public int hashCode()
	{
		// Same 31-based fold as InstantiateObject, over flags and then the four object fields.
		// Overflow wraps in the long, and the cast keeps the low 32 bits.
		long l=0;
		l = 31*l + this.flags;
		l = 31*l + (this.worldid==null?0:this.worldid.hashCode());
		l = 31*l + (this.jobjid==null?0:this.jobjid.hashCode());
		l = 31*l + (this.signature==null?0:this.signature.hashCode());
		l = 31*l + (this.args==null?0:this.args.hashCode());
		return (int)l;
	}


	public M_Cmd_Args_InvokeMethod() 
    {
    }

	/**
	 * Mirrors marshall field for field; if the order differed, later fields would be decoded from
	 * the wrong bytes.
	 */
	public M_Cmd_Args_InvokeMethod(UnmarshallContext c) 
		throws UnmarshallNoDataLeft, MarshallTypeError
	{
		this.flags=c.pullWord();
		this.worldid=new M_WorldID(c);
		this.jobjid=new M_JObjID(c);
		this.signature=new M_ASCIIString(c);
		this.args=new M_ByteBlock(c);
	}


}
