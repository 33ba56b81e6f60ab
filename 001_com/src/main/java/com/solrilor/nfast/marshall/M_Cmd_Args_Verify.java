/*
 * Holds the arguments of a Verify command, a flags word, key, mechanism, plaintext and signature,
 * and converts them to and from a word stream. The layout is fixed with no flag-controlled fields.
 * marshall writes the five fields in declaration order and rejects a null object field. The
 * unmarshalling constructor reads the same five in the same order. printout, equals and hashCode
 * work over the same fields.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_Verify extends M_Cmd_Args implements Marshallable {

	public long flags;
	public M_KeyID key;
	public long mech;
	public M_PlainText plain;
	public M_CipherText sig;
	
	public void marshall(MarshallContext ctx) throws MarshallTypeError {
		marshall(ctx,-1);
	}

	public void marshall(MarshallContext ctx,int tag) throws MarshallTypeError {
		// -1 stands for no tag. Any other value must equal the Verify command code.
		if (tag!=-1 && tag!=M_Cmd.Verify) throw new MarshallTypeError("In M_Cmd_Args_Verify tag not legal value: "+tag);
		ctx.stuffWord(this.flags);
		// Null checks sit just before each write. A null field throws after the earlier fields are
		// already in ctx.
		if (this.key==null) throw new MarshallTypeError("Field key of M_Cmd_Args_Verify may not be null");
		this.key.marshall(ctx);
		ctx.stuffWord(this.mech);
		if (this.plain==null) throw new MarshallTypeError("Field plain of M_Cmd_Args_Verify may not be null");
		this.plain.marshall(ctx);
		if (this.sig==null) throw new MarshallTypeError("Field sig of M_Cmd_Args_Verify may not be null");
		this.sig.marshall(ctx);
	}

	public void printout(PrintoutContext ctx) {
		ctx.print(".flags= ");
		ctx.print(this.flags);
		ctx.println("");
		ctx.pushIndent(".key");
		this.key.printout(ctx);
		ctx.popIndent();
		// mech is printed both as the name from M_Mech.toString and as its number.
		ctx.println(".mech= "+M_Mech.toString(this.mech)+" "+this.mech);
		ctx.pushIndent(".plain");
		this.plain.printout(ctx);
		ctx.popIndent();
		ctx.pushIndent(".sig");
		this.sig.printout(ctx);
		ctx.popIndent();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof M_Cmd_Args_Verify)) return false;
		M_Cmd_Args_Verify okobj= (M_Cmd_Args_Verify) obj;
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
		if (this.sig==null) {
			if (okobj.sig!=null) return false;
		} else {
			if (!this.sig.equals(okobj.sig)) return false;
		}
		return true;
		}
	
	public int hashCode() {
		long hashcode=0;
		hashcode= hashcode*31 + this.flags;
		hashcode= hashcode*31 + (this.key==null ? 0 : this.key.hashCode());
		// mech is added as a raw long in its position in the 31-multiplier fold.
		hashcode= hashcode*31 + this.mech;
		hashcode= hashcode*31 + (this.plain==null ? 0 : this.plain.hashCode());
		hashcode= hashcode*31 + (this.sig==null ? 0 : this.sig.hashCode());
		return (int) hashcode;
		}
	
	
	public M_Cmd_Args_Verify() { }
	
	public M_Cmd_Args_Verify(UnmarshallContext ctx)
		throws UnmarshallNoDataLeft, MarshallTypeError {
		
		this.flags= ctx.pullWord();
		this.key= new M_KeyID(ctx);
		this.mech= ctx.pullWord();
		this.plain= new M_PlainText(ctx);
		// Every field is read unconditionally. This matches marshall, which has no optional parts.
		this.sig= new M_CipherText(ctx);
		}
	
}
