/*
 * Holds the GetRTC command arguments, a module and a flags word, with the constructors declared
 * before the marshalling methods. The UnmarshallContext constructor reads module and then flags,
 * mirroring the order in which marshall writes them; a mismatch would misalign every later read.
 * equals, hashCode and printout use both fields.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_GetRTC extends M_Cmd_Args
implements Marshallable
{
    public M_ModuleID module;
    public long flags;

    public M_Cmd_Args_GetRTC()
    {
    }

    public M_Cmd_Args_GetRTC(UnmarshallContext c)
            throws UnmarshallNoDataLeft, MarshallTypeError
    {

        module = new M_ModuleID(c);
        flags = c.pullWord();
    }

    public void marshall(MarshallContext c)
            throws MarshallTypeError
    {

        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag)
            throws MarshallTypeError
    {
        // Tag -1 comes from the one-argument marshall; any tag other than M_Cmd.GetRTC is refused
        // before output starts.
        if(tag != -1 && tag != M_Cmd.GetRTC)
            throw new MarshallTypeError("In M_Cmd_Args_GetRTC tag not legal value: " + tag);
        if(module == null)
            throw new MarshallTypeError("Field module of M_Cmd_Args_GetRTC may not be null");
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
        if(!(o instanceof M_Cmd_Args_GetRTC))
            return false;
        M_Cmd_Args_GetRTC v = (M_Cmd_Args_GetRTC)o;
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
        // The (int) cast keeps only the low 32 bits of flags, so values of flags that differ only
        // above bit 31 hash alike while equals still tells them apart.
        r = 31L * r + (long)(int)flags;
        return (int)r;
    }
}
