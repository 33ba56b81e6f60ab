/*
 * Holds the arguments of the InstantiateObject command and converts them to and from the wire form
 * through MarshallContext and UnmarshallContext. marshall writes a flags word, then worldid,
 * classname, signature and args. The unmarshalling constructor reads them back in that same order,
 * so the two must be changed together. printout gives an indented readable dump, and equals and
 * hashCode cover every field.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_InstantiateObject 
	extends M_Cmd_Args 
	implements Marshallable
{
	public long flags;

	/**
	 * Only bit named for flags. With flags set to 1, printout writes ".flags= Class 1"; any other
	 * set bits show only in the number.
	 */
	static public final int flags_Class = 1;

	/* ".flags" mapped to Java field "flags" (long) */
	public M_WorldID worldid;
	public M_ASCIIString classname;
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
		// A tag of -1 means implicit. Any explicit tag other than the InstantiateObject command
		// code is rejected before anything is written.
		if (itag!=-1 && itag!=M_Cmd.InstantiateObject) 
			throw new MarshallTypeError("In M_Cmd_Args_InstantiateObject tag not legal value: "+itag);
		c.stuffWord(flags);
		// worldid is mandatory and throws when null. The three later fields are optional and fall
		// back to their type's null encoding.
		if (this.worldid==null)
			throw new MarshallTypeError("Field worldid of M_Cmd_Args_InstantiateObject may not be null");
		else
			this.worldid.marshall(c); 
		if (this.classname==null)
			M_ASCIIString.marshallNull(c);
		else
			this.classname.marshall(c); 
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
		if ((this.flags & flags_Class)!=0)
			c.print("Class ");
		c.print(this.flags);
		c.println("");
		c.pushIndent(".worldid");
		this.worldid.printout(c);
		c.popIndent();
		c.pushIndent(".classname");
		if (this.classname==null)
			M_ASCIIString.printoutNull(c);
		else
			this.classname.printout(c);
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

	public boolean equals(Object o)
	{
		// instanceof is false for null, so equals(null) returns false.
		if (!(o instanceof M_Cmd_Args_InstantiateObject))
			return false;
		M_Cmd_Args_InstantiateObject that=(M_Cmd_Args_InstantiateObject)o;
		if (this.flags!=that.flags)
			return false;
		// Each field pair matches when both are null, or when equals on this object's field holds.
		if (this.worldid==null) {
			if (that.worldid!=null)
				return false;
		} else if (!this.worldid.equals(that.worldid))
			return false;
		if (this.classname==null) {
			if (that.classname!=null)
				return false;
		} else if (!this.classname.equals(that.classname))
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
		// Uses a 31-multiplier fold in long arithmetic, truncated to int at the end. With flags 1
		// and every object field null, l goes 1, 31, 961, 29791, 923521.
		long l=0;
		l = 31*l + this.flags;
		l = 31*l + (this.worldid==null?0:this.worldid.hashCode());
		l = 31*l + (this.classname==null?0:this.classname.hashCode());
		l = 31*l + (this.signature==null?0:this.signature.hashCode());
		l = 31*l + (this.args==null?0:this.args.hashCode());
		return (int)l;
	}


	public M_Cmd_Args_InstantiateObject() 
    {
    }

	/**
	 * Reads fields in exactly the order marshall writes them. Every field is constructed here, so
	 * none is left null, and running out of data raises UnmarshallNoDataLeft.
	 */
	public M_Cmd_Args_InstantiateObject(UnmarshallContext c) 
		throws UnmarshallNoDataLeft, MarshallTypeError
	{
		this.flags=c.pullWord();
		this.worldid=new M_WorldID(c);
		this.classname=new M_ASCIIString(c);
		this.signature=new M_ASCIIString(c);
		this.args=new M_ByteBlock(c);
	}


}
