/*
 * Holds the Hash command arguments, flags, mech and plain, and moves them to and from wire form.
 * marshall writes flags, then mech, then plain, and the UnmarshallContext constructor reads them
 * in the same order. printout shows mech both as the name from M_Mech.toString and as its number.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_Hash extends M_Cmd_Args
implements Marshallable
{
    public long flags;
    public long mech;
    public M_PlainText plain;

    public void marshall(MarshallContext c)
            throws MarshallTypeError
    {

        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag)
            throws MarshallTypeError
    {
        if(tag != -1 && tag != M_Cmd.Hash)
            throw new MarshallTypeError("In M_Cmd_Args_Hash tag not legal value: " + tag);
        // flags and mech are written before plain is checked, so a null plain raises
        // MarshallTypeError after two words are already in the context.
        c.stuffWord(flags);
        c.stuffWord(mech);
        if(plain == null)
            throw new MarshallTypeError("Field plain of M_Cmd_Args_Hash may not be null");
        plain.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.print(".flags= ");
        c.print(flags);
        c.println("");
        c.println(".mech= " + M_Mech.toString(mech) + " " + mech);
        c.pushIndent(".plain");
        plain.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof M_Cmd_Args_Hash))
            return false;
        M_Cmd_Args_Hash v = (M_Cmd_Args_Hash)o;
        if(flags != v.flags)
            return false;
        if(mech != v.mech)
            return false;
        if(plain == null)
        {
            if(v.plain != null)
                return false;
        } else
        if(!plain.equals(v.plain))
            return false;
        return true;
    }

    public int hashCode()
    {
        long r = 0L;
        r = 31L * r + (long)(int)flags;
        // Like flags, mech contributes only its low 32 bits. For example, flags 1, mech 2 and a
        // null plain give r = 1, then 31*1+2 = 33, then 31*33+0 = 1023.
        r = 31L * r + (long)(int)mech;
        r = 31L * r + (long)(plain != null ? plain.hashCode() : 0);
        return (int)r;
    }

    public M_Cmd_Args_Hash()
    {
    }

    public M_Cmd_Args_Hash(UnmarshallContext c)
            throws UnmarshallNoDataLeft, MarshallTypeError
    {

        flags = c.pullWord();
        mech = c.pullWord();
        plain = new M_PlainText(c);
    }
}
