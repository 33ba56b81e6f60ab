/*
 * Token details made of a flags word, a short hash and an optional word, which are marshalled,
 * unmarshalled and printed in that order.
 */
package com.solrilor.nfast.marshall;

public class M_TokenInfo
implements Marshallable {
    /**
     * Bit 0 of flags, which printout names as RequiresPIN before printing the whole flags number.
     */
    public static final int flags_RequiresPIN = 1;

    public long flags;

    public M_ShortHash hkt;

    public M_Word i;

    public void marshall(MarshallContext context)
	throws MarshallTypeError
    {
	context.stuffWord(flags);
	// hkt has no null form and must be set before marshalling, while i may be null and is then
	// written in the M_Word null form.
	if (hkt == null) { throw new MarshallTypeError("Field hkt of M_TokenInfo may not be null");}
	hkt.marshall(context);
	if (i == null)
	    M_Word.marshallNull(context);
	else
	    i.marshall(context);
    }

    public void printout(PrintoutContext pc) {
	pc.print(".flags= ");
	// Only this bit is decoded by name; other set bits show up only in the number, so flags 5
	// prints ".flags= RequiresPIN 5".
	if ((flags & flags_RequiresPIN) != 0) {
	    pc.print("RequiresPIN ");
	}
	pc.print(flags);
	pc.println("");
	pc.pushIndent(".hkt");
	hkt.printout(pc);
	pc.popIndent();
	pc.pushIndent(".i");
	if (i == null)
	    M_Word.printoutNull(pc);
	else
	    i.printout(pc);
	pc.popIndent();
    }

    public boolean equals(Object otharg) {
	if (!(otharg instanceof M_TokenInfo))
	    return false;
	M_TokenInfo other = (M_TokenInfo)otharg;

	if (flags != other.flags) return false;
	if (hkt == null) {
	    if (other.hkt != null) return false;
	} else {
	    if (hkt.equals(other.hkt) == false) return false;
	}

	if (i == null) {
	    if (other.i != null) return false;
	} else {
	    if (i.equals(other.i) == false) return false;
	}

	return true;
    }

    public int hashCode() {
	long hc = 0;
	hc = 31 * hc + flags;
	hc = 31 * hc + ( hkt == null ? 0 : hkt.hashCode());
	hc = 31 * hc + ( i == null ? 0 : i.hashCode());
	return (int)hc;
    }
    // Constructors
    public M_TokenInfo() {}

    public M_TokenInfo(UnmarshallContext context)
	throws UnmarshallNoDataLeft, MarshallTypeError
    {
	flags = context.pullWord();
	hkt = new M_ShortHash(context);
	i = new M_Word(context);
    }

}
