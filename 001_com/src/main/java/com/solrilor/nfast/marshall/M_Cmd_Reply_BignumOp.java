/*
 * Holds the reply of a BignumOp command, an array of big numbers in stackout, and converts it to
 * and from a word stream. marshall writes the element count and then each number. The
 * unmarshalling constructor reads the count, range-checks it and reads that many numbers. printout
 * lists the count and each element, and equals and hashCode compare the array element by element.
 */
package com.solrilor.nfast.marshall;

import java.util.ArrayList;

public class M_Cmd_Reply_BignumOp extends M_Cmd_Reply implements Marshallable {

	public M_Bignum[] stackout;

	public void marshall(MarshallContext ctx) throws MarshallTypeError {
		marshall(ctx,-1);
	}

	public void marshall(MarshallContext ctx,int tag) throws MarshallTypeError {
		// -1 means no tag. Otherwise only the BignumOp command code is accepted.
		if (tag!=-1 && tag!=M_Cmd.BignumOp) throw new MarshallTypeError("In M_Cmd_Reply_BignumOp tag not legal value: "+tag);
		// A null stackout is sent as count 0. The for header just computes the count, and the
		// break ends it after one pass.
		for (int stackout_c=(this.stackout==null?0:this.stackout.length);;) {
			ctx.stuffWord(stackout_c);
			for (int stackout_i=0; stackout_i<stackout_c; stackout_i++) {
				if (this.stackout==null) throw new MarshallTypeError("Member "+stackout_i+" of field stackout of M_Cmd_Reply_BignumOp may not be null");
				this.stackout[stackout_i].marshall(ctx);
			}
			break;}
	}

	public void printout(PrintoutContext ctx) {
		{
			int stackout_c=(this.stackout==null?0:this.stackout.length);
			ctx.println(".n_stackout= "+stackout_c);
			for (int stackout_i=0; stackout_i<stackout_c; stackout_i++) {
				ctx.pushIndent(".stackout["+stackout_i+"]");
				this.stackout[stackout_i].printout(ctx);
				ctx.popIndent();
			}
		}
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof M_Cmd_Reply_BignumOp)) return false;
		M_Cmd_Reply_BignumOp okobj= (M_Cmd_Reply_BignumOp) obj;
		if (this.stackout!=null) {
			if (okobj.stackout==null) return false;
			if (this.stackout.length!=okobj.stackout.length) return false;
			for (int _i=0; _i<this.stackout.length; _i++) {
				if (!this.stackout[_i].equals(okobj.stackout[_i])) return false;
				}
		} else {
			if (okobj.stackout!=null) return false;
		}
		return true;
		}
	
	public int hashCode() {
		long hashcode=0;
		// With no other fields, both a null and an empty stackout hash to 0.
		for (int stackout_i=0; stackout_i<(this.stackout==null?0:this.stackout.length); stackout_i++)
			hashcode= hashcode*31 + this.stackout[stackout_i].hashCode();
		return (int) hashcode;
		}
	
	public M_Cmd_Reply_BignumOp() { }
	
	public M_Cmd_Reply_BignumOp(UnmarshallContext ctx)
		throws UnmarshallNoDataLeft, MarshallTypeError {
		
		{
			long stackout_n= ctx.pullWord();
			// Counts below 0 or above Integer.MAX_VALUE are rejected before any number is read.
			if (stackout_n<0 || stackout_n>Integer.MAX_VALUE) throw new MarshallTypeError("In M_Cmd_Reply_BignumOp count of field stackout not legal value: "+stackout_n);
			int stackout_c= (int) stackout_n;
			// Capacity starts at no more than 64. The list grows only as each M_Bignum is read
			// from ctx.
			ArrayList<M_Bignum> stackout_l= new ArrayList<M_Bignum>(Math.min(stackout_c, 64));
			for (int stackout_i=0; stackout_i<stackout_c; stackout_i++)
				stackout_l.add(new M_Bignum(ctx));
			// stackout always ends up non-null, an empty array when the count is 0.
			this.stackout= stackout_l.toArray(new M_Bignum[stackout_l.size()]);
		}
		}
	
}
