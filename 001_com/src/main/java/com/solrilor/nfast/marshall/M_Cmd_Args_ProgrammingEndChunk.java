/*
 * Carries the module argument of the ProgrammingEndChunk command. marshall requires module to be
 * non-null and writes it. The UnmarshallContext constructor decodes it, and equals and hashCode
 * compare and hash only that field.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_ProgrammingEndChunk extends M_Cmd_Args implements Marshallable {
	public M_ModuleID  module;
	public void marshall (MarshallContext context) throws MarshallTypeError {
		marshall(context,-1);
	}
	public void marshall (MarshallContext context, int requestedtag) throws MarshallTypeError {
		// Only -1, meaning no requested tag, or the ProgrammingEndChunk code gets past this check;
		// any other value throws before writing.
		if (requestedtag != -1 && requestedtag != M_Cmd.ProgrammingEndChunk)
			throw new MarshallTypeError("In M_Cmd_Args_ProgrammingEndChunk tag not legal value: "+requestedtag);
		if (module == null)
			throw new MarshallTypeError("Field module of M_Cmd_Args_ProgrammingEndChunk may not be null");
		module.marshall(context);
	}
	public void printout(PrintoutContext context) {
		context.pushIndent(".module");
		module.printout(context);
		context.popIndent();
	}
	public boolean equals(Object o) {
		if (!(o instanceof M_Cmd_Args_ProgrammingEndChunk)) return false;
		M_Cmd_Args_ProgrammingEndChunk other = (M_Cmd_Args_ProgrammingEndChunk)o;
		if (module == null) {
			if (other.module != null)
				return false;
		} else
			if (!module.equals(other.module))
				return false;
		return true;
	}
	public int hashCode() {
		long rv=0;
		rv=31*rv+(module==null?0:module.hashCode());
		// One round of 31*0+h leaves the module hash as the result; a null module hashes to 0.
		return (int) rv;
	}
	public M_Cmd_Args_ProgrammingEndChunk () {
	}
	public M_Cmd_Args_ProgrammingEndChunk (UnmarshallContext context) throws UnmarshallNoDataLeft, MarshallTypeError {
		module = new M_ModuleID (context);
	}
}
