package com.solrilor.nfast.marshall;

/** 
 * The four parts of a logical token.
 */
public class M_Cmd_Args_LoadLogicalToken 
	extends M_Cmd_Args 
	implements Marshallable
{
	/**
	 * The module to load the token to.
	 */
	public M_ModuleID module;

	/**
	 * The hash of the token.
	 */
	public M_TokenHash hkt;

	/**
	 * The KM hash.
	 */
	public M_KMHash hkm;

	/**
	 * The token parameters.
	 */
	public M_TokenParams params;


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
		// Accepts only -1 or this command's tag 0x22.
		if (itag!=-1 && itag!=M_Cmd.LoadLogicalToken) 
			throw new MarshallTypeError("In M_Cmd_Args_LoadLogicalToken tag not legal value: "+itag);
		// All four fields are required. A null one throws only after the fields before it have
		// already been written to c.
		if (this.module==null)
			throw new MarshallTypeError("Field module of M_Cmd_Args_LoadLogicalToken may not be null");
		else
			this.module.marshall(c); 
		if (this.hkt==null)
			throw new MarshallTypeError("Field hkt of M_Cmd_Args_LoadLogicalToken may not be null");
		else
			this.hkt.marshall(c); 
		if (this.hkm==null)
			throw new MarshallTypeError("Field hkm of M_Cmd_Args_LoadLogicalToken may not be null");
		else
			this.hkm.marshall(c); 
		if (this.params==null)
			throw new MarshallTypeError("Field params of M_Cmd_Args_LoadLogicalToken may not be null");
		else
			this.params.marshall(c); 
	}


	/**
	 * There are no null checks here, so every field must be set before printing.
	 */
	public void printout(PrintoutContext c)
	{
		c.pushIndent(".module");
		this.module.printout(c);
		c.popIndent();
		c.pushIndent(".hkt");
		this.hkt.printout(c);
		c.popIndent();
		c.pushIndent(".hkm");
		this.hkm.printout(c);
		c.popIndent();
		c.pushIndent(".params");
		this.params.printout(c);
		c.popIndent();
	}

	/**
	 * Two values with matching null fields still compare equal here, although neither can be
	 * marshalled.
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof M_Cmd_Args_LoadLogicalToken))
			return false;
		M_Cmd_Args_LoadLogicalToken that=(M_Cmd_Args_LoadLogicalToken)o;
		if (this.module==null) {
			if (that.module!=null)
				return false;
		} else if (!this.module.equals(that.module))
			return false;
		if (this.hkt==null) {
			if (that.hkt!=null)
				return false;
		} else if (!this.hkt.equals(that.hkt))
			return false;
		if (this.hkm==null) {
			if (that.hkm!=null)
				return false;
		} else if (!this.hkm.equals(that.hkm))
			return false;
		if (this.params==null) {
			if (that.params!=null)
				return false;
		} else if (!this.params.equals(that.params))
			return false;
		return true;
	}

	/**
	 * There is no flags term, so the hash depends only on the four fields, and all null gives 0.
	 */
	public int hashCode()
	{
		long l=0;
		l = 31*l + (this.module==null?0:this.module.hashCode());
		l = 31*l + (this.hkt==null?0:this.hkt.hashCode());
		l = 31*l + (this.hkm==null?0:this.hkm.hashCode());
		l = 31*l + (this.params==null?0:this.params.hashCode());
		return (int)l;
	}


	public M_Cmd_Args_LoadLogicalToken() 
    {
    }

	/**
	 * Same order as marshall: module, hkt, hkm, params.
	 */
	public M_Cmd_Args_LoadLogicalToken(UnmarshallContext c) 
		throws UnmarshallNoDataLeft, MarshallTypeError
	{
		this.module=new M_ModuleID(c);
		this.hkt=new M_TokenHash(c);
		this.hkm=new M_KMHash(c);
		this.params=new M_TokenParams(c);
	}


}
