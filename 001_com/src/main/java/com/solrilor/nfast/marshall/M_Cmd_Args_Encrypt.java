package com.solrilor.nfast.marshall;

/**
 * Argument block of Encrypt: key, mechanism and the plain text.
 */
public class M_Cmd_Args_Encrypt extends M_Cmd_Args implements Marshallable
{
    public long flags;
    public M_KeyID key;
    public long mech;
    public M_PlainText plain;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        // Passing -1 skips the tag check, for callers that write no command code.
        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag) throws MarshallTypeError
    {
        // Any tag but -1 must be the Encrypt code; a different code means this block was paired
        // with the wrong command.
        if (tag != -1 && tag != M_Cmd.Encrypt)
            throw new MarshallTypeError("In M_Cmd_Args_Encrypt tag not legal value: " + tag);
        // The wire order is flags, key, mech, plain, and it must match the unmarshalling
        // constructor.
        c.stuffWord(flags);
        // A null key throws after flags is already in the context, so the context holds part of a
        // block.
        if (key == null)
            throw new MarshallTypeError("Field key of M_Cmd_Args_Encrypt may not be null");
        key.marshall(c);
        c.stuffWord(mech);
        if (plain == null)
            throw new MarshallTypeError("Field plain of M_Cmd_Args_Encrypt may not be null");
        plain.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.println(".flags= " + flags);
        c.pushIndent(".key");
        key.printout(c);
        c.popIndent();
        c.println(".mech= " + M_Mech.toString(mech) + " " + mech);
        c.pushIndent(".plain");
        plain.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Args_Encrypt)) return false;
        M_Cmd_Args_Encrypt x = (M_Cmd_Args_Encrypt)o;
        if (flags != x.flags) return false;
        if (key == null ? x.key != null : !key.equals(x.key)) return false;
        if (mech != x.mech) return false;
        if (plain == null ? x.plain != null : !plain.equals(x.plain)) return false;
        return true;
    }

    public int hashCode()
    {
        long h = 0;
        // Example: flags 1, mech 2, both objects null gives 1, then 31, then 963, then 29853.
        h = 31 * h + flags;
        h = 31 * h + (key == null ? 0 : key.hashCode());
        h = 31 * h + mech;
        h = 31 * h + (plain == null ? 0 : plain.hashCode());
        return (int)h;
    }

    public M_Cmd_Args_Encrypt() {}

    public M_Cmd_Args_Encrypt(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Fields are read in the same order marshall writes them.
        flags = c.pullWord();
        key = new M_KeyID(c);
        mech = c.pullWord();
        plain = new M_PlainText(c);
    }
}
