/*
 * Holds the arguments of a ProgrammingBegin command: a module, two key hashes hkfi and hkfc, the
 * hash sdhash, an optional byte block sd and a ciphertext sig. marshall writes these six fields in
 * that order and the UnmarshallContext constructor reads them back in the same order, so the two
 * must change together. printout renders each field under its own indented heading, and equals and
 * hashCode combine all six.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_ProgrammingBegin extends M_Cmd_Args implements Marshallable {
    
    public M_ModuleID module;
    public M_KeyHash hkfi;
    public M_KeyHash hkfc;
    public M_Hash sdhash;
    public M_ByteBlock sd; /* may be null */
    public M_CipherText sig;

    public void marshall(MarshallContext dst) throws MarshallTypeError {
        this.marshall(dst, -1);
    }

    public void marshall(MarshallContext dst, int tag) throws MarshallTypeError {
	// -1 means no tag; any other tag must be M_Cmd.ProgrammingBegin.
	if (tag != -1 && tag != M_Cmd.ProgrammingBegin)
            throw (new MarshallTypeError("In M_Cmd_Args_ProgrammingBegin tag not legal value: " + tag));
        // Null checks run field by field as writing proceeds, so a null hkfi, hkfc, sdhash or sig
        // throws after the earlier fields are already in dst.
        if (this.module == null)
            throw (new MarshallTypeError("Field module of M_Cmd_Args_ProgrammingBegin may not be null"));
        this.module.marshall(dst);
        if (this.hkfi == null)
            throw (new MarshallTypeError("Field hkfi of M_Cmd_Args_ProgrammingBegin may not be null"));
        this.hkfi.marshall(dst);
        if (this.hkfc == null)
            throw (new MarshallTypeError("Field hkfc of M_Cmd_Args_ProgrammingBegin may not be null"));
        this.hkfc.marshall(dst);
        if (this.sdhash == null)
            throw (new MarshallTypeError("Field sdhash of M_Cmd_Args_ProgrammingBegin may not be null"));
        this.sdhash.marshall(dst);
        // sd is the only field allowed to be null; M_ByteBlock.marshallNull writes it in that
        // case.
        if (this.sd == null)
            M_ByteBlock.marshallNull(dst);
        else
            this.sd.marshall(dst);
        if (this.sig == null)
            throw (new MarshallTypeError("Field sig of M_Cmd_Args_ProgrammingBegin may not be null"));
        this.sig.marshall(dst);
    }

    public void printout(PrintoutContext dst) {
        dst.pushIndent(".module");
        this.module.printout(dst);
        dst.popIndent();
        dst.pushIndent(".hkfi");
        this.hkfi.printout(dst);
        dst.popIndent();
        dst.pushIndent(".hkfc");
        this.hkfc.printout(dst);
        dst.popIndent();
        dst.pushIndent(".sdhash");
        this.sdhash.printout(dst);
        dst.popIndent();
        dst.pushIndent(".sd");
        // A null sd is printed through M_ByteBlock.printoutNull.
        if (this.sd == null)
            M_ByteBlock.printoutNull(dst);
        else
            this.sd.printout(dst);
        dst.popIndent();
        dst.pushIndent(".sig");
        this.sig.printout(dst);
        dst.popIndent();
    }

    public boolean equals(Object other) {
        if (!(other instanceof M_Cmd_Args_ProgrammingBegin)) return(false);
        M_Cmd_Args_ProgrammingBegin r = (M_Cmd_Args_ProgrammingBegin)other;
        // Fields are compared in marshalling order, and the first mismatch returns false; two null
        // fields count as equal.
        if (this.module == null) {
            if (r.module != null) return(false);
        } else {
            if (!this.module.equals(r.module)) return(false);
        }
        if (this.hkfi == null) {
            if (r.hkfi != null) return(false);
        } else {
            if (!this.hkfi.equals(r.hkfi)) return(false);
        }
        if (this.hkfc == null) {
            if (r.hkfc != null) return(false);
        } else {
            if (!this.hkfc.equals(r.hkfc)) return(false);
        }
        if (this.sdhash == null) {
            if (r.sdhash != null) return(false);
        } else {
            if (!this.sdhash.equals(r.sdhash)) return(false);
        }
        if (this.sd == null) {
            if (r.sd != null) return(false);
        } else {
            if (!this.sd.equals(r.sd)) return(false);
        }
        if (this.sig == null) {
            if (r.sig != null) return(false);
        } else {
            if (!this.sig.equals(r.sig)) return(false);
        }
        return(true);
    }

    public int hashCode() {
        // A 31-multiplier fold over the six fields in order, with null fields adding 0, so
        // swapping the hkfi and hkfc values changes the hash.
        int ret = 0;
        ret = 31 * ret + (this.module == null ? 0 : this.module.hashCode());
        ret = 31 * ret + (this.hkfi == null ? 0 : this.hkfi.hashCode());
        ret = 31 * ret + (this.hkfc == null ? 0 : this.hkfc.hashCode());
        ret = 31 * ret + (this.sdhash == null ? 0 : this.sdhash.hashCode());
        ret = 31 * ret + (this.sd == null ? 0 : this.sd.hashCode());
        ret = 31 * ret + (this.sig == null ? 0 : this.sig.hashCode());
        return(ret);
    }

    public M_Cmd_Args_ProgrammingBegin() {
        super();
    }

    /**
     * sd is read with new M_ByteBlock and no null branch, so every field of the result is
     * non-null.
     */
    public M_Cmd_Args_ProgrammingBegin(UnmarshallContext src) throws UnmarshallNoDataLeft, MarshallTypeError {
        this.module = new M_ModuleID(src);
        this.hkfi = new M_KeyHash(src);
        this.hkfc = new M_KeyHash(src);
        this.sdhash = new M_Hash(src);
        this.sd = new M_ByteBlock(src);
        this.sig = new M_CipherText(src);
    }

}
