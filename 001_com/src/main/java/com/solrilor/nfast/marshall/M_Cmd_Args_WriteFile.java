/*
 * Holds the arguments of a WriteFile command, a flags word, a physical token, file information and
 * a data block, and converts them to and from a word stream. marshall writes flags, token, file
 * and data in that order. token and file are required, while a null data is written as a null
 * marker so that the position still holds an entry. The unmarshalling constructor reads the four
 * back in order. printout, equals and hashCode cover the same fields.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_WriteFile extends M_Cmd_Args implements Marshallable {

	public long flags;
	public M_PhysToken token;
	public M_FileInfo file;
	public M_ByteBlock data;
	
	public void marshall(MarshallContext ctx) throws MarshallTypeError {
		marshall(ctx,-1);
	}

	public void marshall(MarshallContext ctx,int tag) throws MarshallTypeError {
		// Only -1 (no tag) or the WriteFile command code is accepted.
		if (tag!=-1 && tag!=M_Cmd.WriteFile) throw new MarshallTypeError("In M_Cmd_Args_WriteFile tag not legal value: "+tag);
		ctx.stuffWord(this.flags);
		if (this.token==null) throw new MarshallTypeError("Field token of M_Cmd_Args_WriteFile may not be null");
		this.token.marshall(ctx);
		if (this.file==null) throw new MarshallTypeError("Field file of M_Cmd_Args_WriteFile may not be null");
		this.file.marshall(ctx);
		// data is optional. When it is null, M_ByteBlock.marshallNull fills its slot so the layout
		// does not shift.
		if (this.data==null)
			M_ByteBlock.marshallNull(ctx);
		else
			this.data.marshall(ctx);
	}

	public void printout(PrintoutContext ctx) {
		ctx.print(".flags= ");
		ctx.print(this.flags);
		ctx.println("");
		ctx.pushIndent(".token");
		this.token.printout(ctx);
		ctx.popIndent();
		ctx.pushIndent(".file");
		this.file.printout(ctx);
		ctx.popIndent();
		ctx.pushIndent(".data");
		// A null data is printed through printoutNull rather than skipped, so every dump has a
		// .data entry.
		if (this.data==null)
			M_ByteBlock.printoutNull(ctx);
		else
			this.data.printout(ctx);
		ctx.popIndent();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof M_Cmd_Args_WriteFile)) return false;
		M_Cmd_Args_WriteFile okobj= (M_Cmd_Args_WriteFile) obj;
		if (this.flags!= okobj.flags) return false;
		if (this.token==null) {
			if (okobj.token!=null) return false;
		} else {
			if (!this.token.equals(okobj.token)) return false;
		}
		if (this.file==null) {
			if (okobj.file!=null) return false;
		} else {
			if (!this.file.equals(okobj.file)) return false;
		}
		if (this.data==null) {
			if (okobj.data!=null) return false;
		} else {
			if (!this.data.equals(okobj.data)) return false;
		}
		return true;
		}
	
	public int hashCode() {
		long hashcode=0;
		hashcode= hashcode*31 + this.flags;
		hashcode= hashcode*31 + (this.token==null ? 0 : this.token.hashCode());
		hashcode= hashcode*31 + (this.file==null ? 0 : this.file.hashCode());
		hashcode= hashcode*31 + (this.data==null ? 0 : this.data.hashCode());
		return (int) hashcode;
		}
	
	public M_Cmd_Args_WriteFile() { }
	
	public M_Cmd_Args_WriteFile(UnmarshallContext ctx)
		throws UnmarshallNoDataLeft, MarshallTypeError {
		
		this.flags= ctx.pullWord();
		this.token= new M_PhysToken(ctx);
		this.file= new M_FileInfo(ctx);
		// data is always read, because marshall always writes an entry for it, null or not.
		this.data= new M_ByteBlock(ctx);
		}
	
}
