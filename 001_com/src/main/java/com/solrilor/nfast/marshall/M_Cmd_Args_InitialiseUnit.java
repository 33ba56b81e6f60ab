/*
 * Wraps the module argument of the InitialiseUnit command for marshalling, printing and
 * comparison. marshall(c) forwards to marshall(c, -1), and marshall(c, tag) refuses any tag other
 * than -1 and M_Cmd.InitialiseUnit, and a null module, before letting module write itself. The
 * UnmarshallContext constructor creates module from the stream, so a decoded instance always has
 * module set.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_InitialiseUnit extends M_Cmd_Args
implements Marshallable
{
    public M_ModuleID module;

    public void marshall(MarshallContext c)
            throws MarshallTypeError
    {

        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag)
            throws MarshallTypeError
    {
        if(tag != -1 && tag != M_Cmd.InitialiseUnit)
            throw new MarshallTypeError("In M_Cmd_Args_InitialiseUnit tag not legal value: " + tag);
        if(module == null)
            throw new MarshallTypeError("Field module of M_Cmd_Args_InitialiseUnit may not be null");
        module.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.pushIndent(".module");
        // This assumes module is set; on a default-constructed instance with no module assigned,
        // this line throws NullPointerException.
        module.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof M_Cmd_Args_InitialiseUnit))
            return false;
        M_Cmd_Args_InitialiseUnit v = (M_Cmd_Args_InitialiseUnit)o;
        if(module == null)
        {
            if(v.module != null)
                return false;
        } else
        if(!module.equals(v.module))
            return false;
        return true;
    }

    public int hashCode()
    {
        long r = 0L;
        r = 31L * r + (long)(module != null ? module.hashCode() : 0);
        return (int)r;
    }

    public M_Cmd_Args_InitialiseUnit()
    {
    }

    public M_Cmd_Args_InitialiseUnit(UnmarshallContext c)
            throws UnmarshallNoDataLeft, MarshallTypeError
    {

        module = new M_ModuleID(c);
    }
}
