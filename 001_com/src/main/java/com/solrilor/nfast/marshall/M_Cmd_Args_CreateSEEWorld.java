package com.solrilor.nfast.marshall;

/**
 * Argument block for CreateSEEWorld. params is optional under flags bit 0x1, and certs is a
 * counted array that always follows it.
 */
public class M_Cmd_Args_CreateSEEWorld extends M_Cmd_Args implements Marshallable
{
    public final static int flags_params=0x1;

    public long flags;

    public M_ModuleID module;

    public M_Word jarsize;

    public M_Word heapsize;

    public M_Word stacksize;

    public M_EncryptionParams params;

    public M_SEECertData[] certs;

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
        if(tag!=-1 && tag!=M_Cmd.CreateSEEWorld)
            throw new MarshallTypeError("In M_Cmd_Args_CreateSEEWorld tag not legal value: "+tag);
        m.stuffWord(flags);
        if(module==null)throw new MarshallTypeError("Field module of M_Cmd_Args_CreateSEEWorld may not be null");
        module.marshall(m);
        // The three size words are always written; a null one goes through M_Word.marshallNull.
        if(jarsize==null)M_Word.marshallNull(m);
        else jarsize.marshall(m);
        if(heapsize==null)M_Word.marshallNull(m);
        else heapsize.marshall(m);
        if(stacksize==null)M_Word.marshallNull(m);
        else stacksize.marshall(m);
        // params is written only when bit 0x1 is set, and a set bit with null params fails. The
        // braces that follow are a separate block, not the body of this if.
        if((flags & flags_params)!=0)params.marshall(m);
        {
            // A null certs array is written as count 0, so it reads back as an empty array rather
            // than null.
            int ctrl=certs==null?0:certs.length;
            m.stuffWord(ctrl);
            for(int l=0;l<ctrl;l++)
            {
                // A null element is rejected, but only after the earlier elements have already
                // been written to m.
                if(certs[l]==null)
                    throw new MarshallTypeError("Member "+l+" of field certs of M_Cmd_Args_CreateSEEWorld may not be null");
                certs[l].marshall(m);
            }
        }
    }

    public
    void
    printout(PrintoutContext p)
    {
        p.print(".flags= ");
        if((flags & flags_params)!=0)p.print("params ");
        p.print(flags);
        p.println("");
        p.pushIndent(".module");
        module.printout(p);
        p.popIndent();
        p.pushIndent(".jarsize");
        if(jarsize==null)M_Word.printoutNull(p);
        else jarsize.printout(p);
        p.popIndent();
        p.pushIndent(".heapsize");
        if(heapsize==null)M_Word.printoutNull(p);
        else heapsize.printout(p);
        p.popIndent();
        p.pushIndent(".stacksize");
        if(stacksize==null)M_Word.printoutNull(p);
        else stacksize.printout(p);
        p.popIndent();
        if((flags & flags_params)!=0)
        {
            p.pushIndent(".params");
            params.printout(p);
            p.popIndent();
        }
        {
            int ctrl=certs==null?0:certs.length;
            // The count is printed first, so an empty or null array shows as n_certs= 0.
            p.println(".n_certs= "+ctrl);
            for(int l=0;l<ctrl;l++)
            {
                p.pushIndent(".certs["+l+"]");
                certs[l].printout(p);
                p.popIndent();
            }
        }
    }

    public
    boolean
    equals(Object obj)
    {
        if(!(obj instanceof M_Cmd_Args_CreateSEEWorld))return false;
        M_Cmd_Args_CreateSEEWorld it=(M_Cmd_Args_CreateSEEWorld)obj;
        if(this.flags!=it.flags)return false;
        if(this.module==null){if(it.module!=null)return false;}
        else if(!this.module.equals(it.module))return false;
        if(this.jarsize==null){if(it.jarsize!=null)return false;}
        else if(!this.jarsize.equals(it.jarsize))return false;
        if(this.heapsize==null){if(it.heapsize!=null)return false;}
        else if(!this.heapsize.equals(it.heapsize))return false;
        if(this.stacksize==null){if(it.stacksize!=null)return false;}
        else if(!this.stacksize.equals(it.stacksize))return false;
        if(this.params==null){if(it.params!=null)return false;}
        else if(!this.params.equals(it.params))return false;
        if(this.certs != null)
        {
            if(it.certs==null)return false;
            if(this.certs.length != it.certs.length)return false;
            // Elements are compared with equals directly, so a null element in this array throws
            // here.
            for(int l1=0;l1<this.certs.length;l1++)
                if(!this.certs[l1].equals(it.certs[l1]))return false;
        }
        else if(it.certs!=null)return false;
        return true;
    }

    public int hashCode()
    {
        long r=0;
        r=31L*r+this.flags;
        r=31L*r+(this.module==null?0:this.module.hashCode());
        r=31L*r+(this.jarsize==null?0:this.jarsize.hashCode());
        r=31L*r+(this.heapsize==null?0:this.heapsize.hashCode());
        r=31L*r+(this.stacksize==null?0:this.stacksize.hashCode());
        r=31L*r+(this.params==null?0:this.params.hashCode());
        // Each element is folded in turn. A null array and an empty array hash alike, although
        // equals treats them as different.
        if(this.certs != null)
            for(int l=0;l<this.certs.length;l++)
                r=31L*r+this.certs[l].hashCode();
        return ((int)r);
    }

    public M_Cmd_Args_CreateSEEWorld(){}

    public
    M_Cmd_Args_CreateSEEWorld(UnmarshallContext u)throws UnmarshallNoDataLeft,MarshallTypeError
    {
        flags=u.pullWord();
        module=new M_ModuleID(u);
        jarsize=new M_Word(u);
        heapsize=new M_Word(u);
        stacksize=new M_Word(u);
        if((flags & flags_params)!=0)params=new M_EncryptionParams(u);
        {
            long n=u.pullWord();
            // The count is a long word on the wire. Anything negative or above Integer.MAX_VALUE
            // is rejected before it is cast to int, since the cast would otherwise wrap.
            if(n<0 || n>Integer.MAX_VALUE)
                throw new MarshallTypeError("Field certs of M_Cmd_Args_CreateSEEWorld has illegal length: "+n);
            int ctrl=(int)n;
            // Elements are collected in a list first, so running out of data partway through
            // throws before certs is assigned.
            java.util.ArrayList<M_SEECertData> list=new java.util.ArrayList<M_SEECertData>();
            for(int l=0;l<ctrl;l++)
                list.add(new M_SEECertData(u));
            certs=list.toArray(new M_SEECertData[list.size()]);
        }
    }
}
