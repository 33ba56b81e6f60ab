/*
 * Carries the four Import command arguments, module, data, acl and appdata, between object and
 * wire form. marshall checks the tag and then writes the fields in that order, and the
 * UnmarshallContext constructor reads them back in the same order. All four fields are required:
 * marshall rejects a null in any of them, and printout dereferences each one without a check.
 * equals compares field by field, and hashCode folds the fields together with multiplier 31.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_Import extends M_Cmd_Args
implements Marshallable
{
    public M_ModuleID module;
    public M_KeyData data;
    public M_ACL acl;
    public M_AppData appdata;

    public void marshall(MarshallContext c)
            throws MarshallTypeError
    {

        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag)
            throws MarshallTypeError
    {
        if(tag != -1 && tag != M_Cmd.Import)
            throw new MarshallTypeError("In M_Cmd_Args_Import tag not legal value: " + tag);
        // Each field is checked just before it is written, so a null in a later field fails after
        // the earlier fields have reached the context; with acl null, for example, module and data
        // are already written.
        if(module == null)
            throw new MarshallTypeError("Field module of M_Cmd_Args_Import may not be null");
        module.marshall(c);
        if(data == null)
            throw new MarshallTypeError("Field data of M_Cmd_Args_Import may not be null");
        data.marshall(c);
        if(acl == null)
            throw new MarshallTypeError("Field acl of M_Cmd_Args_Import may not be null");
        acl.marshall(c);
        if(appdata == null)
            throw new MarshallTypeError("Field appdata of M_Cmd_Args_Import may not be null");
        appdata.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.pushIndent(".module");
        module.printout(c);
        c.popIndent();
        c.pushIndent(".data");
        data.printout(c);
        c.popIndent();
        c.pushIndent(".acl");
        acl.printout(c);
        c.popIndent();
        c.pushIndent(".appdata");
        appdata.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof M_Cmd_Args_Import))
            return false;
        M_Cmd_Args_Import v = (M_Cmd_Args_Import)o;
        if(module == null)
        {
            if(v.module != null)
                return false;
        } else
        if(!module.equals(v.module))
            return false;
        if(data == null)
        {
            if(v.data != null)
                return false;
        } else
        if(!data.equals(v.data))
            return false;
        if(acl == null)
        {
            if(v.acl != null)
                return false;
        } else
        if(!acl.equals(v.acl))
            return false;
        if(appdata == null)
        {
            if(v.appdata != null)
                return false;
        } else
        if(!appdata.equals(v.appdata))
            return false;
        return true;
    }

    public int hashCode()
    {
        long r = 0L;
        // Starting from r = 0, module's hash ends up multiplied by 31 cubed (29791) while
        // appdata's hash is added unmultiplied, so each field is weighted by its position. The
        // long sum is cut to its low 32 bits on return.
        r = 31L * r + (long)(module != null ? module.hashCode() : 0);
        r = 31L * r + (long)(data != null ? data.hashCode() : 0);
        r = 31L * r + (long)(acl != null ? acl.hashCode() : 0);
        r = 31L * r + (long)(appdata != null ? appdata.hashCode() : 0);
        return (int)r;
    }

    public M_Cmd_Args_Import()
    {
    }

    public M_Cmd_Args_Import(UnmarshallContext c)
            throws UnmarshallNoDataLeft, MarshallTypeError
    {

        module = new M_ModuleID(c);
        data = new M_KeyData(c);
        acl = new M_ACL(c);
        appdata = new M_AppData(c);
    }
}
