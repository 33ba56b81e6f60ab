package com.solrilor.nfast.marshall;

/**
 * Argument block of ExistingClient: the id the client was given.
 */
public class M_Cmd_Args_ExistingClient extends M_Cmd_Args implements Marshallable
{
    public M_ByteBlock clientid;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        // Passing -1 skips the tag check.
        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag) throws MarshallTypeError
    {
        // Any tag but -1 must be the ExistingClient code.
        if (tag != -1 && tag != M_Cmd.ExistingClient)
            throw new MarshallTypeError("In M_Cmd_Args_ExistingClient tag not legal value: " + tag);
        // A null clientid is not an error; it is written through M_ByteBlock.marshallNull.
        if (clientid == null) M_ByteBlock.marshallNull(c); else clientid.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.pushIndent(".clientid");
        if (clientid == null) M_ByteBlock.printoutNull(c); else clientid.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Args_ExistingClient)) return false;
        M_Cmd_Args_ExistingClient x = (M_Cmd_Args_ExistingClient)o;
        if (clientid == null ? x.clientid != null : !clientid.equals(x.clientid)) return false;
        return true;
    }

    public int hashCode()
    {
        long h = 0;
        h = 31 * h + (clientid == null ? 0 : clientid.hashCode());
        return (int)h;
    }

    public M_Cmd_Args_ExistingClient() {}

    public M_Cmd_Args_ExistingClient(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Decoding always builds clientid, so it is never null afterwards.
        clientid = new M_ByteBlock(c);
    }
}
