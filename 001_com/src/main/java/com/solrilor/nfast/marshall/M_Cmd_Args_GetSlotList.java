/*
 * Wraps the module argument of the GetSlotList command for the marshalling layer. marshall(c)
 * calls marshall(c, -1), and marshall(c, tag) accepts only -1 or M_Cmd.GetSlotList, requires
 * module, and lets module write itself. The UnmarshallContext constructor builds module from the
 * stream. equals and hashCode depend on module alone.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_GetSlotList extends M_Cmd_Args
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
        if(tag != -1 && tag != M_Cmd.GetSlotList)
            throw new MarshallTypeError("In M_Cmd_Args_GetSlotList tag not legal value: " + tag);
        if(module == null)
            throw new MarshallTypeError("Field module of M_Cmd_Args_GetSlotList may not be null");
        module.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.pushIndent(".module");
        // There is no null check here: printing requires module to be set, just as marshalling
        // does.
        module.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof M_Cmd_Args_GetSlotList))
            return false;
        M_Cmd_Args_GetSlotList v = (M_Cmd_Args_GetSlotList)o;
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
        // With a single field, the hash equals module.hashCode(), or 0 for a null module.
        r = 31L * r + (long)(module != null ? module.hashCode() : 0);
        return (int)r;
    }

    public M_Cmd_Args_GetSlotList()
    {
    }

    public M_Cmd_Args_GetSlotList(UnmarshallContext c)
            throws UnmarshallNoDataLeft, MarshallTypeError
    {

        module = new M_ModuleID(c);
    }
}
