/*
 * Carries the arguments of a StatGetValues command: a flags word and a variable-length array of
 * path tag words. marshall writes flags, then the tag count, then each tag. The unmarshalling
 * constructor reads them back in the same order after range-checking the count. The Privileged
 * flag bit is named only in printout and does not change the wire layout. equals and hashCode
 * compare flags and each tag in order.
 */
package com.solrilor.nfast.marshall;

import java.util.ArrayList;

public class M_Cmd_Args_StatGetValues extends M_Cmd_Args implements Marshallable {

	public long flags;
	public M_Word[] path_tags;
	
	public void marshall(MarshallContext ctx) throws MarshallTypeError {
		marshall(ctx,-1);
	}

	public void marshall(MarshallContext ctx,int tag) throws MarshallTypeError {
		// -1 means untagged. Any other tag has to be the StatGetValues command code.
		if (tag!=-1 && tag!=M_Cmd.StatGetValues) throw new MarshallTypeError("In M_Cmd_Args_StatGetValues tag not legal value: "+tag);
		ctx.stuffWord(this.flags);
		// A null path_tags is sent as a zero count. The surrounding for loop runs its body once
		// and leaves through the break.
		for (int path_tags_c=(this.path_tags==null?0:this.path_tags.length);;) {
			ctx.stuffWord(path_tags_c);
			for (int path_tags_i=0; path_tags_i<path_tags_c; path_tags_i++) {
				if (this.path_tags==null) throw new MarshallTypeError("Member "+path_tags_i+" of field path_tags of M_Cmd_Args_StatGetValues may not be null");
				this.path_tags[path_tags_i].marshall(ctx);
			}
			break;}
	}

	public void printout(PrintoutContext ctx) {
		ctx.print(".flags= ");
		// Named bits are printed before the raw number, so flags 1 prints "Privileged 1".
		if ((this.flags & flags_Privileged)!=0) ctx.print("Privileged ");
		ctx.print(this.flags);
		ctx.println("");
		{
			int path_tags_c=(this.path_tags==null?0:this.path_tags.length);
			ctx.println(".n_path_tags= "+path_tags_c);
			for (int path_tags_i=0; path_tags_i<path_tags_c; path_tags_i++) {
				ctx.pushIndent(".path_tags["+path_tags_i+"]");
				this.path_tags[path_tags_i].printout(ctx);
				ctx.popIndent();
			}
		}
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof M_Cmd_Args_StatGetValues)) return false;
		M_Cmd_Args_StatGetValues okobj= (M_Cmd_Args_StatGetValues) obj;
		if (this.flags!= okobj.flags) return false;
		if (this.path_tags!=null) {
			if (okobj.path_tags==null) return false;
			if (this.path_tags.length!=okobj.path_tags.length) return false;
			for (int _i=0; _i<this.path_tags.length; _i++) {
				if (!this.path_tags[_i].equals(okobj.path_tags[_i])) return false;
				}
		} else {
			if (okobj.path_tags!=null) return false;
		}
		return true;
		}
	
	public int hashCode() {
		long hashcode=0;
		hashcode= hashcode*31 + this.flags;
		for (int path_tags_i=0; path_tags_i<(this.path_tags==null?0:this.path_tags.length); path_tags_i++)
			hashcode= hashcode*31 + this.path_tags[path_tags_i].hashCode();
		return (int) hashcode;
		}
	
	public M_Cmd_Args_StatGetValues() { }
	
	public M_Cmd_Args_StatGetValues(UnmarshallContext ctx)
		throws UnmarshallNoDataLeft, MarshallTypeError {
		
		this.flags= ctx.pullWord();
		{
			long path_tags_n= ctx.pullWord();
			// The count is validated as a long so that a value outside 0..Integer.MAX_VALUE cannot
			// overflow the int cast below.
			if (path_tags_n<0 || path_tags_n>Integer.MAX_VALUE) throw new MarshallTypeError("In M_Cmd_Args_StatGetValues count of field path_tags not legal value: "+path_tags_n);
			int path_tags_c= (int) path_tags_n;
			// The starting size is at most 64 no matter what count was claimed. The list grows one
			// element per word actually read.
			ArrayList<M_Word> path_tags_l= new ArrayList<M_Word>(Math.min(path_tags_c, 64));
			for (int path_tags_i=0; path_tags_i<path_tags_c; path_tags_i++)
				path_tags_l.add(new M_Word(ctx));
			this.path_tags= path_tags_l.toArray(new M_Word[path_tags_l.size()]);
		}
		}
	
	/**
	 * Flag bit shown as Privileged. Only printout tests it here.
	 */
	public static final int flags_Privileged= 1;
}
