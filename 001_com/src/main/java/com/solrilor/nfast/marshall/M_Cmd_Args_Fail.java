package com.solrilor.nfast.marshall;

/**
 * Argument block of Fail: the module to put out of service.
 */
public class M_Cmd_Args_Fail extends M_Cmd_Args implements Marshallable
{
    public M_ModuleID module;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        // Passing -1 skips the tag check.
        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag) throws MarshallTypeError
    {
        // Any tag but -1 must be the Fail code.
        if (tag != -1 && tag != M_Cmd.Fail)
            throw new MarshallTypeError("In M_Cmd_Args_Fail tag not legal value: " + tag);
        // module is required; a null module throws before anything is written.
        if (module == null)
            throw new MarshallTypeError("Field module of M_Cmd_Args_Fail may not be null");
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
        if (!(o instanceof M_Cmd_Args_Fail)) return false;
        M_Cmd_Args_Fail x = (M_Cmd_Args_Fail)o;
        if (module == null ? x.module != null : !module.equals(x.module)) return false;
        return true;
    }

    public int hashCode()
    {
        long h = 0;
        h = 31 * h + (module == null ? 0 : module.hashCode());
        return (int)h;
    }

    public M_Cmd_Args_Fail() {}

    public M_Cmd_Args_Fail(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // The block holds only the module number.
        module = new M_ModuleID(c);
    }
}
