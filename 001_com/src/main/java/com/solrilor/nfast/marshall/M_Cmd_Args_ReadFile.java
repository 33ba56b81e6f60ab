/*
 * Holds the ReadFile command arguments: a flags word plus a required token and file. marshall
 * writes flags with stuffWord, then token and file. The UnmarshallContext constructor reads flags
 * with pullWord before decoding the other two, so the orders must match. A null token or file
 * throws MarshallTypeError; flags is a primitive and has no null case.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_ReadFile extends M_Cmd_Args implements Marshallable {
	public long  flags;
	public M_PhysToken  token;
	public M_FileInfo  file;
	public void marshall (MarshallContext context) throws MarshallTypeError {
		marshall(context,-1);
	}
	public void marshall (MarshallContext context, int requestedtag) throws MarshallTypeError {
		if (requestedtag != -1 && requestedtag != M_Cmd.ReadFile)
			throw new MarshallTypeError("In M_Cmd_Args_ReadFile tag not legal value: "+requestedtag);
		// flags goes out before the null checks, so a missing token or file throws after the word
		// is already in the context.
		context.stuffWord(flags);
		if (token == null)
			throw new MarshallTypeError("Field token of M_Cmd_Args_ReadFile may not be null");
		token.marshall(context);
		if (file == null)
			throw new MarshallTypeError("Field file of M_Cmd_Args_ReadFile may not be null");
		file.marshall(context);
	}
	public void printout(PrintoutContext context) {
		context.print(".flags= ");
		context.print(flags);
		context.println("");
		context.pushIndent(".token");
		token.printout(context);
		context.popIndent();
		context.pushIndent(".file");
		file.printout(context);
		context.popIndent();
	}
	public boolean equals(Object o) {
		if (!(o instanceof M_Cmd_Args_ReadFile)) return false;
		M_Cmd_Args_ReadFile other = (M_Cmd_Args_ReadFile)o;
		if (flags != other.flags)
			return false;
		if (token == null) {
			if (other.token != null)
				return false;
		} else
			if (!token.equals(other.token))
				return false;
		if (file == null) {
			if (other.file != null)
				return false;
		} else
			if (!file.equals(other.file))
				return false;
		return true;
	}
	public int hashCode() {
		long rv=0;
		// flags enters as a full long: flags 1 with null token and file gives 1, 31, 961. Because
		// multiplying and adding never carry high bits downward, flags values that differ only
		// above bit 31 give the same int after the cast.
		rv=31*rv+flags;
		rv=31*rv+(token==null?0:token.hashCode());
		rv=31*rv+(file==null?0:file.hashCode());
		return (int) rv;
	}
	public M_Cmd_Args_ReadFile () {
	}
	public M_Cmd_Args_ReadFile (UnmarshallContext context) throws UnmarshallNoDataLeft, MarshallTypeError {
		this.flags = context.pullWord();
		token = new M_PhysToken (context);
		file = new M_FileInfo (context);
	}
}
