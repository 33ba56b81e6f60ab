/*
 * Carries the arguments of a StatEnumTree command, a flags word and a variable-length array of
 * path tag words. On the wire these are the flags word, a count word, then each tag in order. The
 * unmarshalling constructor reads that layout back and checks the count before reading any
 * element. printout shows the count and each tag indented, and equals and hashCode compare flags
 * and then the tags element by element.
 */
package com.solrilor.nfast.marshall;

import java.util.ArrayList;

public class M_Cmd_Args_StatEnumTree extends M_Cmd_Args implements Marshallable {

	public long flags;
	public M_Word[] path_tags;
	
	public void marshall(MarshallContext ctx) throws MarshallTypeError {
		marshall(ctx,-1);
	}

	public void marshall(MarshallContext ctx,int tag) throws MarshallTypeError {
		if (tag!=-1 && tag!=M_Cmd.StatEnumTree) throw new MarshallTypeError("In M_Cmd_Args_StatEnumTree tag not legal value: "+tag);
		ctx.stuffWord(this.flags);
		// The for header only computes the count. A null array is written as count 0 with no
		// members, and the closing break makes the body run once.
		for (int path_tags_c=(this.path_tags==null?0:this.path_tags.length);;) {
			ctx.stuffWord(path_tags_c);
			for (int path_tags_i=0; path_tags_i<path_tags_c; path_tags_i++) {
				if (this.path_tags==null) throw new MarshallTypeError("Member "+path_tags_i+" of field path_tags of M_Cmd_Args_StatEnumTree may not be null");
				this.path_tags[path_tags_i].marshall(ctx);
			}
			break;}
	}
	
	public void printout(PrintoutContext ctx) {
		ctx.print(".flags= ");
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
		if (!(obj instanceof M_Cmd_Args_StatEnumTree)) return false;
		M_Cmd_Args_StatEnumTree okobj= (M_Cmd_Args_StatEnumTree) obj;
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
		// Each tag's hash is folded in after flags, so the same tags in a different order give a
		// different hash.
		for (int path_tags_i=0; path_tags_i<(this.path_tags==null?0:this.path_tags.length); path_tags_i++)
			hashcode= hashcode*31 + this.path_tags[path_tags_i].hashCode();
		return (int) hashcode;
		}
	
	public M_Cmd_Args_StatEnumTree() { }
	
	public M_Cmd_Args_StatEnumTree(UnmarshallContext ctx)
		throws UnmarshallNoDataLeft, MarshallTypeError {
		
		this.flags= ctx.pullWord();
		{
			long path_tags_n= ctx.pullWord();
			// The count arrives as a long. A negative count, or one too large for an int, is
			// rejected before any element is read.
			if (path_tags_n<0 || path_tags_n>Integer.MAX_VALUE) throw new MarshallTypeError("In M_Cmd_Args_StatEnumTree count of field path_tags not legal value: "+path_tags_n);
			int path_tags_c= (int) path_tags_n;
			// Initial capacity is capped at 64 so that a large claimed count does not allocate up
			// front. The list grows only as elements are actually read from ctx.
			ArrayList<M_Word> path_tags_l= new ArrayList<M_Word>(Math.min(path_tags_c, 64));
			for (int path_tags_i=0; path_tags_i<path_tags_c; path_tags_i++)
				path_tags_l.add(new M_Word(ctx));
			// The resulting array is never null, even when the count is 0; in that case it is
			// empty.
			this.path_tags= path_tags_l.toArray(new M_Word[path_tags_l.size()]);
		}
		}
	
}
