/*
 * Holds the four arguments of the ProgrammingBeginChunk command and moves them to and from wire
 * form. marshall writes module, index, sdhash and iv in that order. The UnmarshallContext
 * constructor reads them back in the same order, so the two lists must change together. printout,
 * equals and hashCode cover the same four fields.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_ProgrammingBeginChunk extends M_Cmd_Args implements Marshallable {
	public M_ModuleID  module;
	public M_Word  index;
	public M_Hash  sdhash;
	public M_IV  iv;
	public void marshall (MarshallContext context) throws MarshallTypeError {
		marshall(context,-1);
	}
	public void marshall (MarshallContext context, int requestedtag) throws MarshallTypeError {
		// A tag of -1 means the caller asked for no particular tag; any other value must be the
		// ProgrammingBeginChunk command code, or nothing is written.
		if (requestedtag != -1 && requestedtag != M_Cmd.ProgrammingBeginChunk)
			throw new MarshallTypeError("In M_Cmd_Args_ProgrammingBeginChunk tag not legal value: "+requestedtag);
		if (module == null)
			throw new MarshallTypeError("Field module of M_Cmd_Args_ProgrammingBeginChunk may not be null");
		module.marshall(context);
		if (index == null)
			M_Word.marshallNull(context);
		else
			index.marshall(context);
		if (sdhash == null)
			throw new MarshallTypeError("Field sdhash of M_Cmd_Args_ProgrammingBeginChunk may not be null");
		sdhash.marshall(context);
		if (iv == null)
			throw new MarshallTypeError("Field iv of M_Cmd_Args_ProgrammingBeginChunk may not be null");
		iv.marshall(context);
	}
	public void printout(PrintoutContext context) {
		context.pushIndent(".module");
		module.printout(context);
		context.popIndent();
		context.pushIndent(".index");
		if (index==null)
			M_Word.printoutNull(context);
		else
			index.printout(context);
		context.popIndent();
		context.pushIndent(".sdhash");
		sdhash.printout(context);
		context.popIndent();
		context.pushIndent(".iv");
		iv.printout(context);
		context.popIndent();
	}
	public boolean equals(Object o) {
		if (!(o instanceof M_Cmd_Args_ProgrammingBeginChunk)) return false;
		M_Cmd_Args_ProgrammingBeginChunk other = (M_Cmd_Args_ProgrammingBeginChunk)o;
		if (module == null) {
			if (other.module != null)
				return false;
		} else
			if (!module.equals(other.module))
				return false;
		if (index == null) {
			if (other.index != null)
				return false;
		} else
			if (!index.equals(other.index))
				return false;
		if (sdhash == null) {
			if (other.sdhash != null)
				return false;
		} else
			if (!sdhash.equals(other.sdhash))
				return false;
		if (iv == null) {
			if (other.iv != null)
				return false;
		} else
			if (!iv.equals(other.iv))
				return false;
		return true;
	}
	public int hashCode() {
		long rv=0;
		rv=31*rv+(module==null?0:module.hashCode());
		rv=31*rv+(index==null?0:index.hashCode());
		rv=31*rv+(sdhash==null?0:sdhash.hashCode());
		rv=31*rv+(iv==null?0:iv.hashCode());
		// Each field adds in as 31 times the running value plus its hash, and the cast keeps the
		// low 32 bits; hashes 1, 2, 0, 0 give 1, 33, 1023, 31713.
		return (int) rv;
	}
	public M_Cmd_Args_ProgrammingBeginChunk () {
	}
	public M_Cmd_Args_ProgrammingBeginChunk (UnmarshallContext context) throws UnmarshallNoDataLeft, MarshallTypeError {
		// Every field gets a new object here, so a decoded instance never holds null, even in
		// index, which marshall accepts as null.
		module = new M_ModuleID (context);
		index = new M_Word (context);
		sdhash = new M_Hash (context);
		iv = new M_IV (context);
	}
}
