/*
 * Holds the arguments of a Sign command and converts them to and from a stream of words. marshall
 * writes flags, key, mech and plain in that order, and writes the IV only when the given_iv bit is
 * set in flags; the unmarshalling constructor reads the same sequence back. flags goes first on
 * both sides because it decides whether an IV follows plain. printout, equals and hashCode give a
 * readable dump and value comparison over the same fields.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_Sign extends M_Cmd_Args implements Marshallable {

	public long flags;
	public M_KeyID key;
	public long mech;
	public M_PlainText plain;
	public M_IV given_iv;
	
	public void marshall(MarshallContext ctx) throws MarshallTypeError {
		marshall(ctx,-1);
	}

	public void marshall(MarshallContext ctx,int tag) throws MarshallTypeError {
		// A tag of -1 means no tag was supplied. Any other tag must equal the Sign command code,
		// so these arguments cannot be written under another command's tag.
		if (tag!=-1 && tag!=M_Cmd.Sign) throw new MarshallTypeError("In M_Cmd_Args_Sign tag not legal value: "+tag);
		ctx.stuffWord(this.flags);
		// Each required field is checked just before it is written, so a null key throws after
		// flags has already been added to the context.
		if (this.key==null) throw new MarshallTypeError("Field key of M_Cmd_Args_Sign may not be null");
		this.key.marshall(ctx);
		ctx.stuffWord(this.mech);
		if (this.plain==null) throw new MarshallTypeError("Field plain of M_Cmd_Args_Sign may not be null");
		this.plain.marshall(ctx);
		// Only bit 1 of flags changes the layout. Other bits are written in the flags word but add
		// no fields.
		if ((this.flags & flags_given_iv)!=0)
			this.given_iv.marshall(ctx);
	}
	
	public void printout(PrintoutContext ctx) {
		ctx.print(".flags= ");
		if ((this.flags & flags_given_iv)!=0) ctx.print("given_iv ");
		ctx.print(this.flags);
		ctx.println("");
		ctx.pushIndent(".key");
		this.key.printout(ctx);
		ctx.popIndent();
		ctx.println(".mech= "+M_Mech.toString(this.mech)+" "+this.mech);
		ctx.pushIndent(".plain");
		this.plain.printout(ctx);
		ctx.popIndent();
		if ((this.flags & flags_given_iv)!=0) {
			ctx.pushIndent(".given_iv");
			this.given_iv.printout(ctx);
			ctx.popIndent();
		}
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof M_Cmd_Args_Sign)) return false;
		M_Cmd_Args_Sign okobj= (M_Cmd_Args_Sign) obj;
		if (this.flags!= okobj.flags) return false;
		if (this.key==null) {
			if (okobj.key!=null) return false;
		} else {
			if (!this.key.equals(okobj.key)) return false;
		}
		if (this.mech!= okobj.mech) return false;
		if (this.plain==null) {
			if (okobj.plain!=null) return false;
		} else {
			if (!this.plain.equals(okobj.plain)) return false;
		}
		if (this.given_iv==null) {
			if (okobj.given_iv!=null) return false;
		} else {
			if (!this.given_iv.equals(okobj.given_iv)) return false;
		}
		return true;
		}
	
	public int hashCode() {
		long hashcode=0;
		// Fields are folded in declaration order with multiplier 31 in a long, then truncated to
		// int. For example, flags 1 with every other field null or zero gives 1, 31, 961, 29791,
		// then 923521.
		hashcode= hashcode*31 + this.flags;
		hashcode= hashcode*31 + (this.key==null ? 0 : this.key.hashCode());
		hashcode= hashcode*31 + this.mech;
		hashcode= hashcode*31 + (this.plain==null ? 0 : this.plain.hashCode());
		hashcode= hashcode*31 + (this.given_iv==null ? 0 : this.given_iv.hashCode());
		return (int) hashcode;
		}
	
	public M_Cmd_Args_Sign() { }
	
	public M_Cmd_Args_Sign(UnmarshallContext ctx)
		throws UnmarshallNoDataLeft, MarshallTypeError {
		
		this.flags= ctx.pullWord();
		this.key= new M_KeyID(ctx);
		this.mech= ctx.pullWord();
		this.plain= new M_PlainText(ctx);
		// This mirrors marshall: when the bit is clear nothing is read and given_iv stays null.
		if ((this.flags & flags_given_iv)!=0)
			this.given_iv= new M_IV(ctx);
		}
	
	/**
	 * Bit in flags that says a caller-supplied IV follows plain on the wire.
	 */
	public static final int flags_given_iv= 1;
}
