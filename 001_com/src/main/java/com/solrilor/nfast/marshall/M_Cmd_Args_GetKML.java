/*
 * Carries the single module argument of the GetKML command and converts it between object and wire
 * form. marshall(c) delegates to marshall(c, tag) with -1, which rejects a wrong tag or a null
 * module before writing module. The UnmarshallContext constructor reads module back in the same
 * order. printout, equals and hashCode each consider only module.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_GetKML extends M_Cmd_Args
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
        // Tag -1 marks an untagged call from marshall(c); any other value must equal M_Cmd.GetKML,
        // or marshalling stops before anything is written.
        if(tag != -1 && tag != M_Cmd.GetKML)
            throw new MarshallTypeError("In M_Cmd_Args_GetKML tag not legal value: " + tag);
        if(module == null)
            throw new MarshallTypeError("Field module of M_Cmd_Args_GetKML may not be null");
        module.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.pushIndent(".module");
        module.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof M_Cmd_Args_GetKML))
            return false;
        M_Cmd_Args_GetKML v = (M_Cmd_Args_GetKML)o;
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

    public M_Cmd_Args_GetKML()
    {
    }

    public M_Cmd_Args_GetKML(UnmarshallContext c)
            throws UnmarshallNoDataLeft, MarshallTypeError
    {

        module = new M_ModuleID(c);
    }
}
