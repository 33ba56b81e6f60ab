package com.solrilor.nfast.marshall;

/** 
 * This value contains the arguments for the Maintenance command.
 */
public class M_Cmd_Args_Maintenance 
	extends M_Cmd_Args 
	implements Marshallable
{
	/**
	 * The module to pass the command to.
	 */
	public M_ModuleID module;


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
		// Accepts only -1 or this command's tag 0x33.
		if (itag!=-1 && itag!=M_Cmd.Maintenance) 
			throw new MarshallTypeError("In M_Cmd_Args_Maintenance tag not legal value: "+itag);
		// module is the only field and is required, so a null module throws before anything is
		// written.
		if (this.module==null)
			throw new MarshallTypeError("Field module of M_Cmd_Args_Maintenance may not be null");
		else
			this.module.marshall(c); 
	}


	/**
	 * module is printed without a null check.
	 */
	public void printout(PrintoutContext c)
	{
		c.pushIndent(".module");
		this.module.printout(c);
		c.popIndent();
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof M_Cmd_Args_Maintenance))
			return false;
		M_Cmd_Args_Maintenance that=(M_Cmd_Args_Maintenance)o;
		if (this.module==null) {
			if (that.module!=null)
				return false;
		} else if (!this.module.equals(that.module))
			return false;
		return true;
	}

	/**
	 * With one field the hash is just module's hash, or 0 if module is null.
	 */
	public int hashCode()
	{
		long l=0;
		l = 31*l + (this.module==null?0:this.module.hashCode());
		return (int)l;
	}


	public M_Cmd_Args_Maintenance() 
    {
    }

	/**
	 * Reads only the module, matching marshall.
	 */
	public M_Cmd_Args_Maintenance(UnmarshallContext c) 
		throws UnmarshallNoDataLeft, MarshallTypeError
	{
		this.module=new M_ModuleID(c);
	}


}
