package com.solrilor.nfast.marshall;

/** 
 * These flags control the loading of a blob.
 */
public class M_Cmd_Args_LoadBlob 
	extends M_Cmd_Args 
	implements Marshallable
{
	public long flags;

	/**
	 * If set, idkb will be used as the idkey token identifier for
	 * this blob.
	 */
	static public final int flags_idkb = 1;

	/**
	 * The module where the blob will be loaded.
	 */
	/* ".flags" mapped to Java field "flags" (long) */
	public M_ModuleID module;

	/**
	 * The blob data.
	 */
	public M_ByteBlock blob;

	/**
	 * If <code>.flags.idkb</code> is set, this is the identifier token.
	 */
	public M_KeyID idkb;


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
		if (itag!=-1 && itag!=M_Cmd.LoadBlob) 
			throw new MarshallTypeError("In M_Cmd_Args_LoadBlob tag not legal value: "+itag);
		// flags goes first because the reader needs it to decide whether idkb follows.
		c.stuffWord(flags);
		if (this.module==null)
			throw new MarshallTypeError("Field module of M_Cmd_Args_LoadBlob may not be null");
		else
			this.module.marshall(c); 
		if (this.blob==null)
			M_ByteBlock.marshallNull(c);
		else
			this.blob.marshall(c); 
		// idkb is on the wire only when flags_idkb is set, and it has no null check, so it must be
		// assigned whenever that bit is. When the bit is clear, idkb is skipped even if it is set.
		if ((flags & flags_idkb)!=0)
			this.idkb.marshall(c);
	}


	public void printout(PrintoutContext c)
	{
		c.print(".flags= ");
		if ((this.flags & flags_idkb)!=0)
			c.print("idkb ");
		c.print(this.flags);
		c.println("");
		c.pushIndent(".module");
		this.module.printout(c);
		c.popIndent();
		c.pushIndent(".blob");
		if (this.blob==null)
			M_ByteBlock.printoutNull(c);
		else
			this.blob.printout(c);
		c.popIndent();
		// Mirrors marshall: idkb is shown only when the bit is set.
		if ((this.flags & flags_idkb)!=0) {
			c.pushIndent(".idkb");
			this.idkb.printout(c);
			c.popIndent();
		}
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof M_Cmd_Args_LoadBlob))
			return false;
		M_Cmd_Args_LoadBlob that=(M_Cmd_Args_LoadBlob)o;
		if (this.flags!=that.flags)
			return false;
		if (this.module==null) {
			if (that.module!=null)
				return false;
		} else if (!this.module.equals(that.module))
			return false;
		if (this.blob==null) {
			if (that.blob!=null)
				return false;
		} else if (!this.blob.equals(that.blob))
			return false;
		// idkb is compared even when the bit is clear, so two values that marshall identically can
		// compare unequal.
		if (this.idkb==null) {
			if (that.idkb!=null)
				return false;
		} else if (!this.idkb.equals(that.idkb))
			return false;
		return true;
	}

	public int hashCode()
	{
		long l=0;
		l = 31*l + this.flags;
		l = 31*l + (this.module==null?0:this.module.hashCode());
		l = 31*l + (this.blob==null?0:this.blob.hashCode());
		l = 31*l + (this.idkb==null?0:this.idkb.hashCode());
		return (int)l;
	}


	public M_Cmd_Args_LoadBlob() 
    {
    }

	public M_Cmd_Args_LoadBlob(UnmarshallContext c) 
		throws UnmarshallNoDataLeft, MarshallTypeError
	{
		this.flags=c.pullWord();
		this.module=new M_ModuleID(c);
		this.blob=new M_ByteBlock(c);
		// Without the bit, idkb stays null after unmarshalling.
		if ((this.flags & flags_idkb)!=0)
			this.idkb=new M_KeyID(c);
	}


}
