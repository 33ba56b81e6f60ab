package com.solrilor.nfast.marshall;

/**
 * worldid is required, while offset and jardata may be null and are then written in their null
 * form.
 */
public class M_Cmd_Args_LoadJar 
	extends M_Cmd_Args 
	implements Marshallable
{
	public long flags;

	static public final int flags_Final = 1;

	/* ".flags" mapped to Java field "flags" (long) */
	public M_WorldID worldid;
	public M_Word offset;
	public M_ByteBlock jardata;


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
		// Accepts only -1 or this command's tag 0x53.
		if (itag!=-1 && itag!=M_Cmd.LoadJar) 
			throw new MarshallTypeError("In M_Cmd_Args_LoadJar tag not legal value: "+itag);
		c.stuffWord(flags);
		if (this.worldid==null)
			throw new MarshallTypeError("Field worldid of M_Cmd_Args_LoadJar may not be null");
		else
			this.worldid.marshall(c); 
		if (this.offset==null)
			M_Word.marshallNull(c);
		else
			this.offset.marshall(c); 
		if (this.jardata==null)
			M_ByteBlock.marshallNull(c);
		else
			this.jardata.marshall(c); 
	}


	public void printout(PrintoutContext c)
	{
		c.print(".flags= ");
		// Flags 1 prints as "Final 1"; any other bits show only in the number.
		if ((this.flags & flags_Final)!=0)
			c.print("Final ");
		c.print(this.flags);
		c.println("");
		c.pushIndent(".worldid");
		// worldid is printed without a null check and must be set.
		this.worldid.printout(c);
		c.popIndent();
		c.pushIndent(".offset");
		if (this.offset==null)
			M_Word.printoutNull(c);
		else
			this.offset.printout(c);
		c.popIndent();
		c.pushIndent(".jardata");
		if (this.jardata==null)
			M_ByteBlock.printoutNull(c);
		else
			this.jardata.printout(c);
		c.popIndent();
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof M_Cmd_Args_LoadJar))
			return false;
		M_Cmd_Args_LoadJar that=(M_Cmd_Args_LoadJar)o;
		if (this.flags!=that.flags)
			return false;
		if (this.worldid==null) {
			if (that.worldid!=null)
				return false;
		} else if (!this.worldid.equals(that.worldid))
			return false;
		if (this.offset==null) {
			if (that.offset!=null)
				return false;
		} else if (!this.offset.equals(that.offset))
			return false;
		if (this.jardata==null) {
			if (that.jardata!=null)
				return false;
		} else if (!this.jardata.equals(that.jardata))
			return false;
		return true;
	}

	/**
	 * With flags 1 and both other fields null, l runs 1, 31, 961, 29791 before the int cast.
	 */
	public int hashCode()
	{
		long l=0;
		l = 31*l + this.flags;
		l = 31*l + (this.worldid==null?0:this.worldid.hashCode());
		l = 31*l + (this.offset==null?0:this.offset.hashCode());
		l = 31*l + (this.jardata==null?0:this.jardata.hashCode());
		return (int)l;
	}


	public M_Cmd_Args_LoadJar() 
    {
    }

	/**
	 * Field order must match marshall: flags, worldid, offset, jardata.
	 */
	public M_Cmd_Args_LoadJar(UnmarshallContext c) 
		throws UnmarshallNoDataLeft, MarshallTypeError
	{
		this.flags=c.pullWord();
		this.worldid=new M_WorldID(c);
		this.offset=new M_Word(c);
		this.jardata=new M_ByteBlock(c);
	}


}
