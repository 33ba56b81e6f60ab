package com.solrilor.nfast.marshall;

/**
 * Argument block holding only a module ID.
 */
public class M_Cmd_Args_ClearUnit extends M_Cmd_Args implements Marshallable
{
    public M_ModuleID module;

    public
    void
    marshall(MarshallContext m)throws MarshallTypeError
    {
        marshall(m,-1);
    }

    public
    void
    marshall(MarshallContext m,int tag)throws MarshallTypeError
    {
        // This argument block accepts two tags besides -1: 0x46 and 0x7.
        if(tag!=-1 && tag!=0x46 && tag!=M_Cmd.ClearUnit)
            throw new MarshallTypeError("In M_Cmd_Args_ClearUnit tag not legal value: "+tag);
        if(module==null)throw new MarshallTypeError("Field module of M_Cmd_Args_ClearUnit may not be null");
        module.marshall(m);
    }

    public
    void
    printout(PrintoutContext p)
    {
        p.pushIndent(".module");
        module.printout(p);
        p.popIndent();
    }

    public
    boolean
    equals(Object obj)
    {
        if(!(obj instanceof M_Cmd_Args_ClearUnit))return false;
        M_Cmd_Args_ClearUnit it=(M_Cmd_Args_ClearUnit)obj;
        if(this.module==null){if(it.module!=null)return false;}
        else if(!this.module.equals(it.module))return false;
        return true;
    }

    public int hashCode()
    {
        long r=0;
        r=31L*r+(this.module==null?0:this.module.hashCode());
        return ((int)r);
    }

    public M_Cmd_Args_ClearUnit(){}

    public
    M_Cmd_Args_ClearUnit(UnmarshallContext u)throws UnmarshallNoDataLeft,MarshallTypeError
    {
        // The module is the whole payload, so reading it completes the object.
        module=new M_ModuleID(u);
    }
}
