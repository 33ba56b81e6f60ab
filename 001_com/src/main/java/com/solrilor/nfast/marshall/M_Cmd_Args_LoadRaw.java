package com.solrilor.nfast.marshall;

/** 
 * Used for loading data to the module in raw form.
 * <p>
 * The first chunk of the load should be flagged <code>.flags.StartChunk</code>, and 
 * the last <code>.flags.EndChunk</code>. All other chunks should have neither flag
 * set.
 */
public class M_Cmd_Args_LoadRaw 
	extends M_Cmd_Args 
	implements Marshallable
{
	/**
	 * The module to load the raw data into.
	 */
	public M_ModuleID module;

	public long flags;

	/**
	 * Set only on the first load command.
	 */
	static public final int flags_StartChunk = 1;

	/**
	 * Set only on the last load command.
	 */
	static public final int flags_EndChunk = 2;

	/**
	 * The address of the start of the data.
	 */
	/* ".flags" mapped to Java field "flags" (long) */
	public M_Word absoluteaddr;

	/**
	 * The data to load.
	 */
	public M_ByteBlock data;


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
		// Accepts only -1 or this command's tag 0x57.
		if (itag!=-1 && itag!=M_Cmd.LoadRaw) 
			throw new MarshallTypeError("In M_Cmd_Args_LoadRaw tag not legal value: "+itag);
		// Unlike the other commands here, module comes before flags. The constructor reads in this
		// same order, and the two must stay in step.
		if (this.module==null)
			throw new MarshallTypeError("Field module of M_Cmd_Args_LoadRaw may not be null");
		else
			this.module.marshall(c); 
		// The chunk bits are written as given, with no check that StartChunk and EndChunk are used
		// as the class comment describes.
		c.stuffWord(flags);
		if (this.absoluteaddr==null)
			M_Word.marshallNull(c);
		else
			this.absoluteaddr.marshall(c); 
		if (this.data==null)
			M_ByteBlock.marshallNull(c);
		else
			this.data.marshall(c); 
	}


	public void printout(PrintoutContext c)
	{
		c.pushIndent(".module");
		this.module.printout(c);
		c.popIndent();
		// Each set bit is named before the raw value, so flags 3 prints "StartChunk EndChunk 3".
		c.print(".flags= ");
		if ((this.flags & flags_StartChunk)!=0)
			c.print("StartChunk ");
		if ((this.flags & flags_EndChunk)!=0)
			c.print("EndChunk ");
		c.print(this.flags);
		c.println("");
		c.pushIndent(".absoluteaddr");
		if (this.absoluteaddr==null)
			M_Word.printoutNull(c);
		else
			this.absoluteaddr.printout(c);
		c.popIndent();
		c.pushIndent(".data");
		if (this.data==null)
			M_ByteBlock.printoutNull(c);
		else
			this.data.printout(c);
		c.popIndent();
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof M_Cmd_Args_LoadRaw))
			return false;
		M_Cmd_Args_LoadRaw that=(M_Cmd_Args_LoadRaw)o;
		if (this.module==null) {
			if (that.module!=null)
				return false;
		} else if (!this.module.equals(that.module))
			return false;
		if (this.flags!=that.flags)
			return false;
		if (this.absoluteaddr==null) {
			if (that.absoluteaddr!=null)
				return false;
		} else if (!this.absoluteaddr.equals(that.absoluteaddr))
			return false;
		if (this.data==null) {
			if (that.data!=null)
				return false;
		} else if (!this.data.equals(that.data))
			return false;
		return true;
	}

	/**
	 * module's hash enters first. With every other field null and flags 1, l goes 0, 1, 31, 961.
	 */
	public int hashCode()
	{
		long l=0;
		l = 31*l + (this.module==null?0:this.module.hashCode());
		l = 31*l + this.flags;
		l = 31*l + (this.absoluteaddr==null?0:this.absoluteaddr.hashCode());
		l = 31*l + (this.data==null?0:this.data.hashCode());
		return (int)l;
	}


	public M_Cmd_Args_LoadRaw() 
    {
    }

	/**
	 * Reads module, then flags, then the rest, matching marshall.
	 */
	public M_Cmd_Args_LoadRaw(UnmarshallContext c) 
		throws UnmarshallNoDataLeft, MarshallTypeError
	{
		this.module=new M_ModuleID(c);
		this.flags=c.pullWord();
		this.absoluteaddr=new M_Word(c);
		this.data=new M_ByteBlock(c);
	}


}
