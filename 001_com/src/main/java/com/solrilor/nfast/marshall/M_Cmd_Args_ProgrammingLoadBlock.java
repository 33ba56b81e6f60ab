/*
 * Holds the arguments of the ProgrammingLoadBlock command: a required module plus offsetincipher
 * and data, both of which may be null. marshall writes them in the order module, offsetincipher,
 * data. The UnmarshallContext constructor must read them in that same order for a round trip to
 * line up. printout, equals and hashCode cover the same three fields.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_ProgrammingLoadBlock extends M_Cmd_Args implements Marshallable {
	public M_ModuleID  module;
	public M_Word  offsetincipher;
	public M_ByteBlock  data;
	public void marshall (MarshallContext context) throws MarshallTypeError {
		marshall(context,-1);
	}
	public void marshall (MarshallContext context, int requestedtag) throws MarshallTypeError {
		// -1 skips the tag check; any other tag must be the ProgrammingLoadBlock command code.
		if (requestedtag != -1 && requestedtag != M_Cmd.ProgrammingLoadBlock)
			throw new MarshallTypeError("In M_Cmd_Args_ProgrammingLoadBlock tag not legal value: "+requestedtag);
		if (module == null)
			throw new MarshallTypeError("Field module of M_Cmd_Args_ProgrammingLoadBlock may not be null");
		module.marshall(context);
		// Unlike module, a null offsetincipher is not an error and is written through
		// M_Word.marshallNull; data likewise falls back to M_ByteBlock.marshallNull.
		if (offsetincipher == null)
			M_Word.marshallNull(context);
		else
			offsetincipher.marshall(context);
		if (data == null)
			M_ByteBlock.marshallNull(context);
		else
			data.marshall(context);
	}
	public void printout(PrintoutContext context) {
		context.pushIndent(".module");
		module.printout(context);
		context.popIndent();
		// For a null field, the type's printoutNull prints under the same label, so each
		// pushIndent is matched by a popIndent in both branches.
		context.pushIndent(".offsetincipher");
		if (offsetincipher==null)
			M_Word.printoutNull(context);
		else
			offsetincipher.printout(context);
		context.popIndent();
		context.pushIndent(".data");
		if (data==null)
			M_ByteBlock.printoutNull(context);
		else
			data.printout(context);
		context.popIndent();
	}
	public boolean equals(Object o) {
		if (!(o instanceof M_Cmd_Args_ProgrammingLoadBlock)) return false;
		M_Cmd_Args_ProgrammingLoadBlock other = (M_Cmd_Args_ProgrammingLoadBlock)o;
		if (module == null) {
			if (other.module != null)
				return false;
		} else
			if (!module.equals(other.module))
				return false;
		if (offsetincipher == null) {
			if (other.offsetincipher != null)
				return false;
		} else
			if (!offsetincipher.equals(other.offsetincipher))
				return false;
		if (data == null) {
			if (other.data != null)
				return false;
		} else
			if (!data.equals(other.data))
				return false;
		return true;
	}
	public int hashCode() {
		long rv=0;
		rv=31*rv+(module==null?0:module.hashCode());
		rv=31*rv+(offsetincipher==null?0:offsetincipher.hashCode());
		rv=31*rv+(data==null?0:data.hashCode());
		// Hashes 1, 0 and 5 for module, offsetincipher and data give rv values of 1, 31 and 966.
		return (int) rv;
	}
	public M_Cmd_Args_ProgrammingLoadBlock () {
	}
	public M_Cmd_Args_ProgrammingLoadBlock (UnmarshallContext context) throws UnmarshallNoDataLeft, MarshallTypeError {
		module = new M_ModuleID (context);
		offsetincipher = new M_Word (context);
		data = new M_ByteBlock (context);
	}
}
