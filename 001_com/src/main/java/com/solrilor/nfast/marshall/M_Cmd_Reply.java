package com.solrilor.nfast.marshall;

/**
 * M_Cmd_Reply is the class that represents a command reply object in a
 * nFast message.
 */
public abstract class M_Cmd_Reply implements Marshallable {

	/**
	 * Subclasses accept -1 to mean untagged plus their own single command tag.
	 */
	public abstract void marshall(MarshallContext ctx) throws MarshallTypeError;
	public abstract void marshall(MarshallContext ctx,int tag) throws MarshallTypeError;
	public abstract void printout(PrintoutContext ctx);
	
}
