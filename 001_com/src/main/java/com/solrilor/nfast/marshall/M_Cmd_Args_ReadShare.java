/*
 * Encodes and decodes the argument block of the ReadShare command. marshall writes flags, token,
 * idkt and i, then writes pin only when the pin bit of flags is set. The UnmarshallContext
 * constructor reads the fields back in that same order, so the two must change together. printout,
 * equals and hashCode cover all five fields.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_ReadShare extends M_Cmd_Args implements Marshallable {

	public long flags;

	public M_PhysToken token;

	public M_KeyID idkt;

	public M_Word i;

	public M_PIN pin;

	/**
	 * Delegates with tag -1, which skips the command-tag check.
	 */
	public void marshall(MarshallContext mc) throws MarshallTypeError {
		marshall(mc, -1);
	}

	public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
		// A tag other than -1 must equal M_Cmd.ReadShare. flags is stuffed before token and idkt
		// are null-checked, so a null there throws with the flags word already in mc.
		if ((tag != -1) && (tag != M_Cmd.ReadShare))
			throw new MarshallTypeError(
					"In M_Cmd_Args_ReadShare tag not legal value: " + tag);
		{
			mc.stuffWord(flags);
		}
		if (token == null)
			throw new MarshallTypeError(
					"Field token of M_Cmd_Args_ReadShare may not be null");
		token.marshall(mc);
		if (idkt == null)
			throw new MarshallTypeError(
					"Field idkt of M_Cmd_Args_ReadShare may not be null");
		idkt.marshall(mc);
		// i is optional: a null value goes through M_Word.marshallNull instead of throwing.
		if (i == null)
			M_Word.marshallNull(mc);
		else
			i.marshall(mc);
		{
			// pin goes on the wire only when flags has bit 0x1, e.g. flags=1 writes it and flags=0
			// omits it even if pin is set.
			if ((flags & flags_pin) != 0L) {
				pin.marshall(mc);
			}
		}
	}

	public void printout(PrintoutContext pc) {
		pc.print(".flags= ");
		// Names each set flag bit before the raw value, so flags=1 prints ".flags= pin 1".
		if ((flags & flags_pin) != 0L)
			pc.print("pin ");
		pc.print(flags);
		pc.println("");
		pc.pushIndent(".token");
		token.printout(pc);
		pc.popIndent();
		pc.pushIndent(".idkt");
		idkt.printout(pc);
		pc.popIndent();
		pc.pushIndent(".i");
		if (i == null)
			M_Word.printoutNull(pc);
		else
			i.printout(pc);
		pc.popIndent();
		if ((flags & flags_pin) != 0L) {
			pc.pushIndent(".pin");
			pin.printout(pc);
			pc.popIndent();
		}
	}

	public boolean equals(Object x) {
		if (!(x instanceof M_Cmd_Args_ReadShare))
			return false;
		M_Cmd_Args_ReadShare c = (M_Cmd_Args_ReadShare) x;
		if (flags != c.flags)
			return false;
		if (token == null) {
			if (c.token != null)
				return false;
		} else if (!token.equals(c.token))
			return false;
		if (idkt == null) {
			if (c.idkt != null)
				return false;
		} else if (!idkt.equals(c.idkt))
			return false;
		if (i == null) {
			if (c.i != null)
				return false;
		} else if (!i.equals(c.i))
			return false;
		// pin is compared whatever flags holds, so two objects that differ only in an unsent pin
		// are unequal.
		if (pin == null) {
			if (c.pin != null)
				return false;
		} else if (!pin.equals(c.pin))
			return false;
		return true;
	}

	public int hashCode() {
		// Folds each field into a long with multiplier 31, then truncates to int. With flags=1 and
		// every other field null, ac runs 1, 31, 961, 29791, 923521.
		long ac = 0L;
		ac = ac * 31 + flags;
		ac = ac * 31 + ((token == null) ? 0 : token.hashCode());
		ac = ac * 31 + ((idkt == null) ? 0 : idkt.hashCode());
		ac = ac * 31 + ((i == null) ? 0 : i.hashCode());
		ac = ac * 31 + ((pin == null) ? 0 : pin.hashCode());
		return (int) ac;
	}

	public M_Cmd_Args_ReadShare() {
	}

	/**
	 * Bit 0 of flags; it decides whether pin is present in the encoded form.
	 */
	public static final int flags_pin = 0x1; 
	public M_Cmd_Args_ReadShare(UnmarshallContext uc)
			throws UnmarshallNoDataLeft, MarshallTypeError {
		flags = uc.pullWord(); 
		token = new M_PhysToken(uc); 
		idkt = new M_KeyID(uc); 
		i = new M_Word(uc); 

		{
			// Mirrors marshall: pin is read only when the flag is set, otherwise it stays null.
			if ((flags & flags_pin) != 0L) {
				pin = new M_PIN(uc);
			}
		}

	}

}
