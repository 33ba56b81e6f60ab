/*
 * Holds the GetKMList command arguments, a module and a flags word, and moves them to and from
 * wire form. marshall writes module and then flags, and the UnmarshallContext constructor reads
 * them in that same order, so the two must change together. equals compares both fields, and
 * hashCode folds them together with multiplier 31.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_GetKMList extends M_Cmd_Args
implements Marshallable
{
    public M_ModuleID module;
    public long flags;

    public void marshall(MarshallContext c)
            throws MarshallTypeError
    {

        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag)
            throws MarshallTypeError
    {
        // A -1 tag means the one-argument marshall was used; otherwise only M_Cmd.GetKMList is
        // accepted.
        if(tag != -1 && tag != M_Cmd.GetKMList)
            throw new MarshallTypeError("In M_Cmd_Args_GetKMList tag not legal value: " + tag);
        if(module == null)
            throw new MarshallTypeError("Field module of M_Cmd_Args_GetKMList may not be null");
        module.marshall(c);
        c.stuffWord(flags);
    }

    public void printout(PrintoutContext c)
    {
        c.pushIndent(".module");
        module.printout(c);
        c.popIndent();
        c.print(".flags= ");
        c.print(flags);
        c.println("");
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof M_Cmd_Args_GetKMList))
            return false;
        M_Cmd_Args_GetKMList v = (M_Cmd_Args_GetKMList)o;
        if(module == null)
        {
            if(v.module != null)
                return false;
        } else
        if(!module.equals(v.module))
            return false;
        if(flags != v.flags)
            return false;
        return true;
    }

    public int hashCode()
    {
        long r = 0L;
        r = 31L * r + (long)(module != null ? module.hashCode() : 0);
        // Only the low 32 bits of flags count here: flags 0x100000005 contributes 5, the same as
        // flags 5.
        r = 31L * r + (long)(int)flags;
        return (int)r;
    }

    public M_Cmd_Args_GetKMList()
    {
    }

    public M_Cmd_Args_GetKMList(UnmarshallContext c)
            throws UnmarshallNoDataLeft, MarshallTypeError
    {

        module = new M_ModuleID(c);
        flags = c.pullWord();
    }
}
