/*
 * Holds the arguments of an NVMemOp command and converts them to and from a word stream. marshall
 * writes module, flags, name, the optional range, the op code and then an op-specific value, and
 * the UnmarshallContext constructor reads the same fields back in that order. The flags_range bit
 * in flags decides whether range is on the wire, and op picks which M_NVMemOpType_OpVal subclass
 * holds val, so both methods must branch on the same conditions. printout renders the fields as
 * indented text, and equals and hashCode combine every field.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_NVMemOp extends M_Cmd_Args implements Marshallable {
    /**
     * Bit in flags that marks range as present; marshall, printout and the reading constructor all
     * test it.
     */
    public static final int flags_range = 1;
    
    public M_ModuleID module;
    public long flags;
    public M_FileID name;
    public M_NVMemRange range;
    public long op; /* M_NVMemOpType */
    /**
     * Variant value for op; for ops 1 and 7 it stays null, otherwise its class matches op.
     */
    public M_NVMemOpType_OpVal val;

    public void marshall(MarshallContext dst) throws MarshallTypeError {
        this.marshall(dst, -1);
    }

    public void marshall(MarshallContext dst, int tag) throws MarshallTypeError {
	// -1 means the caller supplied no tag; any other value must equal M_Cmd.NVMemOp, or the call
	// is refused before anything is written.
	if (tag != -1 && tag != M_Cmd.NVMemOp)
            throw (new MarshallTypeError("In M_Cmd_Args_NVMemOp tag not legal value: " + tag));
        if (this.module == null)
            throw (new MarshallTypeError("Field module of M_Cmd_Args_NVMemOp may not be null"));
        this.module.marshall(dst);
	dst.stuffWord(this.flags);
        if (this.name == null)
            throw (new MarshallTypeError("Field name of M_Cmd_Args_NVMemOp may not be null"));
        this.name.marshall(dst);
	// range is written only when the flags_range bit is set, matching the reading constructor; for
	// flags 3 the test gives 3 & 1 = 1, so range follows name.
	if ((this.flags & M_Cmd_Args_NVMemOp.flags_range) != 0)
            this.range.marshall(dst);
	dst.stuffWord(this.op);
	/* ops 7 and 1 carry no value */
	if (this.op == 7 || this.op == 1) {
            if (this.val != null)
                throw (new MarshallTypeError("non null val while marshalling varadic type"));
	} else {
            if (this.val == null)
                throw (new MarshallTypeError("Field val of M_Cmd_Args_NVMemOp may not be null"));
            // op is passed as the tag argument of the value's marshall, the same way this class
            // receives its own command code.
            this.val.marshall(dst, (int)this.op);
	}
    }

    public void printout(PrintoutContext dst) {
        dst.pushIndent(".module");
        this.module.printout(dst);
        dst.popIndent();
        dst.print(".flags= ");
        // The flag name is printed before the raw number, so flags 1 prints as "range 1".
        if ((this.flags & M_Cmd_Args_NVMemOp.flags_range) != 0)
            dst.print("range ");
        dst.print(this.flags);
        dst.println("");
        dst.pushIndent(".name");
        this.name.printout(dst);
        dst.popIndent();
        if ((this.flags & M_Cmd_Args_NVMemOp.flags_range) != 0) {
            dst.pushIndent(".range");
            this.range.printout(dst);
            dst.popIndent();
        }
        dst.println(".op= " + M_NVMemOpType.toString(this.op) + " " + this.op);
        dst.pushIndent(".val");
        // Op codes not listed here print only the .val heading with nothing under it.
        switch ((int)this.op) {
        case 1:
        case 7:
            dst.println(" empty");
            break;
        case M_NVMemOpType.Write:
            dst.pushIndent(".write");
            this.val.printout(dst);
            dst.popIndent();
            break;
        case M_NVMemOpType.Incr:
            dst.pushIndent(".incr");
            this.val.printout(dst);
            dst.popIndent();
            break;
        case M_NVMemOpType.Decr:
            dst.pushIndent(".decr");
            this.val.printout(dst);
            dst.popIndent();
            break;
        case M_NVMemOpType.BitSet:
            dst.pushIndent(".bitset");
            this.val.printout(dst);
            dst.popIndent();
            break;
        case M_NVMemOpType.BitClear:
            dst.pushIndent(".bitclear");
            this.val.printout(dst);
            dst.popIndent();
            break;
        }
        dst.popIndent();
    }

    public boolean equals(Object other) {
        if (!(other instanceof M_Cmd_Args_NVMemOp)) return(false);
        M_Cmd_Args_NVMemOp r = (M_Cmd_Args_NVMemOp)other;
        if (this.module == null) {
            if (r.module != null) return(false);
        } else {
            if (!this.module.equals(r.module)) return(false);
        }
        if (this.flags != r.flags)
            return(false);
        if (this.name == null) {
            if (r.name != null) return(false);
        } else {
            if (!this.name.equals(r.name)) return(false);
        }
        // range is compared even when the flags_range bit is clear and range would not be
        // marshalled.
        if (this.range == null) {
            if (r.range != null) return(false);
        } else {
            if (!this.range.equals(r.range)) return(false);
        }
        if (this.op != r.op)
            return(false);
        if (this.val == null) {
            if (r.val != null) return(false);
        } else {
            if (!this.val.equals(r.val)) return(false);
        }
        return(true);
    }

    public int hashCode() {
        int ret = 0;
        ret = 31 * ret + (this.module == null ? 0 : this.module.hashCode());
        // The cast keeps only the low 32 bits, so flags 0x100000001 adds 1, the same as flags 1.
        ret = 31 * ret + (int)this.flags;
        ret = 31 * ret + (this.name == null ? 0 : this.name.hashCode());
        ret = 31 * ret + (this.range == null ? 0 : this.range.hashCode());
        ret = 31 * ret + (int)this.op;
        ret = 31 * ret + (this.val == null ? 0 : this.val.hashCode());
        return(ret);
    }

    public M_Cmd_Args_NVMemOp() {
        super();
    }

    /**
     * Reads fields in the exact order marshall writes them; changing one order without the other
     * misaligns every later field.
     */
    public M_Cmd_Args_NVMemOp(UnmarshallContext src) throws UnmarshallNoDataLeft, MarshallTypeError {
        this.module = new M_ModuleID(src);
	this.flags = src.pullWord();
        this.name = new M_FileID(src);
	if ((this.flags & M_Cmd_Args_NVMemOp.flags_range) != 0)
            this.range = new M_NVMemRange(src);
	this.op = src.pullWord();
	// The op word picks the value class; codes 1 and 7 leave val null, and any other unlisted code
	// throws MarshallTypeError.
	switch ((int)this.op) {
        case M_NVMemOpType.Write:
            this.val = new M_NVMemOpType_OpVal_Write(src);
            break;
        case M_NVMemOpType.Incr:
            this.val = new M_NVMemOpType_OpVal_Incr(src);
            break;
        case M_NVMemOpType.Decr:
            this.val = new M_NVMemOpType_OpVal_Decr(src);
            break;
        case M_NVMemOpType.BitSet:
            this.val = new M_NVMemOpType_OpVal_BitSet(src);
            break;
        case M_NVMemOpType.BitClear:
            this.val = new M_NVMemOpType_OpVal_BitClear(src);
            break;
        case 7:
        case 1:
            break;
	default:
            throw (new MarshallTypeError("Bad tag while unmarshalling varadic type"));
	}
    }

}
