/*
 * Carries the single module argument of the ProgrammingEnd command. marshall writes it, the
 * UnmarshallContext constructor reads it back, and printout, equals and hashCode all work on that
 * one field.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_ProgrammingEnd extends M_Cmd_Args implements Marshallable {
	public M_ModuleID  module;
	public void marshall (MarshallContext context) throws MarshallTypeError {
		marshall(context,-1);
	}
	public void marshall (MarshallContext context, int requestedtag) throws MarshallTypeError {
		// -1 means no tag was requested; otherwise the tag must equal the ProgrammingEnd command
		// code.
		if (requestedtag != -1 && requestedtag != M_Cmd.ProgrammingEnd)
			throw new MarshallTypeError("In M_Cmd_Args_ProgrammingEnd tag not legal value: "+requestedtag);
		if (module == null)
			throw new MarshallTypeError("Field module of M_Cmd_Args_ProgrammingEnd may not be null");
		module.marshall(context);
	}
	public void printout(PrintoutContext context) {
		context.pushIndent(".module");
		module.printout(context);
		context.popIndent();
	}
	public boolean equals(Object o) {
		if (!(o instanceof M_Cmd_Args_ProgrammingEnd)) return false;
		M_Cmd_Args_ProgrammingEnd other = (M_Cmd_Args_ProgrammingEnd)o;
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
		// With one field, rv is just the module hash, or 0 when module is null, so the cast
		// returns that value unchanged.
		return (int) rv;
	}
	public M_Cmd_Args_ProgrammingEnd () {
	}
	public M_Cmd_Args_ProgrammingEnd (UnmarshallContext context) throws UnmarshallNoDataLeft, MarshallTypeError {
		module = new M_ModuleID (context);
	}
}
