/*
 * Holds the module argument of the ProgrammingGetKeyList command, with one required field.
 * marshall rejects a null module. The UnmarshallContext constructor always builds a new
 * M_ModuleID, so a decoded instance is never missing it.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_ProgrammingGetKeyList extends M_Cmd_Args implements Marshallable {
	public M_ModuleID  module;
	public void marshall (MarshallContext context) throws MarshallTypeError {
		marshall(context,-1);
	}
	public void marshall (MarshallContext context, int requestedtag) throws MarshallTypeError {
		// The tag must be -1, meaning no preference, or the ProgrammingGetKeyList command code;
		// anything else is a MarshallTypeError.
		if (requestedtag != -1 && requestedtag != M_Cmd.ProgrammingGetKeyList)
			throw new MarshallTypeError("In M_Cmd_Args_ProgrammingGetKeyList tag not legal value: "+requestedtag);
		if (module == null)
			throw new MarshallTypeError("Field module of M_Cmd_Args_ProgrammingGetKeyList may not be null");
		module.marshall(context);
	}
	public void printout(PrintoutContext context) {
		context.pushIndent(".module");
		module.printout(context);
		context.popIndent();
	}
	public boolean equals(Object o) {
		if (!(o instanceof M_Cmd_Args_ProgrammingGetKeyList)) return false;
		M_Cmd_Args_ProgrammingGetKeyList other = (M_Cmd_Args_ProgrammingGetKeyList)o;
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
		// The hash equals the module hash, or 0 for a null module, since there is only one round
		// of the 31 multiplier.
		return (int) rv;
	}
	public M_Cmd_Args_ProgrammingGetKeyList () {
	}
	public M_Cmd_Args_ProgrammingGetKeyList (UnmarshallContext context) throws UnmarshallNoDataLeft, MarshallTypeError {
		module = new M_ModuleID (context);
	}
}
