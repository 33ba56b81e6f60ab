/*
 * Holds the arguments of a WriteShare command, a flags word, token, idkt, a word i and an optional
 * PIN, and converts them to and from a word stream. marshall writes flags, token, idkt and i, then
 * the PIN only when flag bit 1 is set. The unmarshalling constructor reads in the same order and
 * uses the same bit to decide whether to read a PIN. Bit 2 is named only in printout. equals and
 * hashCode compare all five fields.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_WriteShare extends M_Cmd_Args implements Marshallable {

	public long flags;
	public M_PhysToken token;
	public M_KeyID idkt;
	public M_Word i;
	public M_PIN pin;
	
	public void marshall(MarshallContext ctx) throws MarshallTypeError {
		marshall(ctx,-1);
	}

	public void marshall(MarshallContext ctx,int tag) throws MarshallTypeError {
		// -1 means untagged. Any other tag must be the WriteShare command code.
		if (tag!=-1 && tag!=M_Cmd.WriteShare) throw new MarshallTypeError("In M_Cmd_Args_WriteShare tag not legal value: "+tag);
		ctx.stuffWord(this.flags);
		if (this.token==null) throw new MarshallTypeError("Field token of M_Cmd_Args_WriteShare may not be null");
		this.token.marshall(ctx);
		if (this.idkt==null) throw new MarshallTypeError("Field idkt of M_Cmd_Args_WriteShare may not be null");
		this.idkt.marshall(ctx);
		// i may be null. M_Word.marshallNull writes a marker in its place so the word is still
		// present.
		if (this.i==null)
			M_Word.marshallNull(ctx);
		else
			this.i.marshall(ctx);
		// Only bit 1 (flags_pin) adds a field. Bit 2 leaves the layout unchanged.
		if ((this.flags & flags_pin)!=0)
			this.pin.marshall(ctx);
	}

	public void printout(PrintoutContext ctx) {
		ctx.print(".flags= ");
		if ((this.flags & flags_pin)!=0) ctx.print("pin ");
		// Named bits print before the number, so flags 3 prints "pin UseProtectedPINPath 3".
		if ((this.flags & flags_UseProtectedPINPath)!=0) ctx.print("UseProtectedPINPath ");
		ctx.print(this.flags);
		ctx.println("");
		ctx.pushIndent(".token");
		this.token.printout(ctx);
		ctx.popIndent();
		ctx.pushIndent(".idkt");
		this.idkt.printout(ctx);
		ctx.popIndent();
		ctx.pushIndent(".i");
		// A null i is shown through printoutNull so the .i entry always appears.
		if (this.i==null)
			M_Word.printoutNull(ctx);
		else
			this.i.printout(ctx);
		ctx.popIndent();
		if ((this.flags & flags_pin)!=0) {
			ctx.pushIndent(".pin");
			this.pin.printout(ctx);
			ctx.popIndent();
		}
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof M_Cmd_Args_WriteShare)) return false;
		M_Cmd_Args_WriteShare okobj= (M_Cmd_Args_WriteShare) obj;
		if (this.flags!= okobj.flags) return false;
		if (this.token==null) {
			if (okobj.token!=null) return false;
		} else {
			if (!this.token.equals(okobj.token)) return false;
		}
		if (this.idkt==null) {
			if (okobj.idkt!=null) return false;
		} else {
			if (!this.idkt.equals(okobj.idkt)) return false;
		}
		if (this.i==null) {
			if (okobj.i!=null) return false;
		} else {
			if (!this.i.equals(okobj.i)) return false;
		}
		if (this.pin==null) {
			if (okobj.pin!=null) return false;
		} else {
			if (!this.pin.equals(okobj.pin)) return false;
		}
		return true;
		}
	
	public int hashCode() {
		long hashcode=0;
		hashcode= hashcode*31 + this.flags;
		hashcode= hashcode*31 + (this.token==null ? 0 : this.token.hashCode());
		hashcode= hashcode*31 + (this.idkt==null ? 0 : this.idkt.hashCode());
		hashcode= hashcode*31 + (this.i==null ? 0 : this.i.hashCode());
		hashcode= hashcode*31 + (this.pin==null ? 0 : this.pin.hashCode());
		return (int) hashcode;
		}
	
	
	public M_Cmd_Args_WriteShare() { }
	
	public M_Cmd_Args_WriteShare(UnmarshallContext ctx)
		throws UnmarshallNoDataLeft, MarshallTypeError {
		
		this.flags= ctx.pullWord();
		this.token= new M_PhysToken(ctx);
		this.idkt= new M_KeyID(ctx);
		this.i= new M_Word(ctx);
		// This mirrors marshall: pin is read only when bit 1 is set and is otherwise left null.
		if ((this.flags & flags_pin)!=0)
			this.pin= new M_PIN(ctx);
		}
	
	/**
	 * Bit 1 of flags: a PIN follows i on the wire.
	 */
	public static final int flags_pin= 1;
	/**
	 * Bit 2 of flags. It is printed but adds no field to the layout.
	 */
	public static final int flags_UseProtectedPINPath= 2;
}
