package com.solrilor.nfast.marshall;

/**
 * Argument block of EraseShare: the token and the share number.
 */
public class M_Cmd_Args_EraseShare extends M_Cmd_Args implements Marshallable
{
    public M_PhysToken token;
    public M_Word i;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        // Passing -1 skips the tag check.
        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag) throws MarshallTypeError
    {
        // Any tag but -1 must be the EraseShare code.
        if (tag != -1 && tag != M_Cmd.EraseShare)
            throw new MarshallTypeError("In M_Cmd_Args_EraseShare tag not legal value: " + tag);
        // token is required, but a null i is allowed.
        if (token == null)
            throw new MarshallTypeError("Field token of M_Cmd_Args_EraseShare may not be null");
        token.marshall(c);
        // A null i goes out through M_Word.marshallNull instead of throwing.
        if (i == null) M_Word.marshallNull(c); else i.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.pushIndent(".token");
        token.printout(c);
        c.popIndent();
        c.pushIndent(".i");
        // Printout treats a null i the same way marshall does.
        if (i == null) M_Word.printoutNull(c); else i.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Args_EraseShare)) return false;
        M_Cmd_Args_EraseShare x = (M_Cmd_Args_EraseShare)o;
        if (token == null ? x.token != null : !token.equals(x.token)) return false;
        if (i == null ? x.i != null : !i.equals(x.i)) return false;
        return true;
    }

    public int hashCode()
    {
        long h = 0;
        h = 31 * h + (token == null ? 0 : token.hashCode());
        h = 31 * h + (i == null ? 0 : i.hashCode());
        return (int)h;
    }

    public M_Cmd_Args_EraseShare() {}

    public M_Cmd_Args_EraseShare(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        token = new M_PhysToken(c);
        // Decoding always builds i, so a decoded block never has a null i.
        i = new M_Word(c);
    }
}
