package com.solrilor.nfast.marshall;

/**
 * Argument block for ChannelOpen; module must be set, while key and given_iv are optional and
 * governed by flags.
 */
public class M_Cmd_Args_ChannelOpen extends M_Cmd_Args implements Marshallable
{
    public final static int flags_key=0x1;

    public final static int flags_given_iv=0x2;

    public M_ModuleID module;

    public long type;

    public long flags;

    public long mode;

    public long mech;

    public M_KeyID key;

    public M_IV given_iv;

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
        // Only -1 (no tag) or 0x47 is accepted.
        if(tag!=-1 && tag!=M_Cmd.ChannelOpen)throw new MarshallTypeError("In M_Cmd_Args_ChannelOpen tag not legal value: "+tag);
        if(module==null)throw new MarshallTypeError("Field module of M_Cmd_Args_ChannelOpen may not be null");
        module.marshall(m);
        // type, flags, mode and mech are written as plain words, in this order, right after
        // module. The constructor reads them back in the same order.
        m.stuffWord(type);
        m.stuffWord(flags);
        m.stuffWord(mode);
        m.stuffWord(mech);
        // key is written only when bit 0x1 is set, and given_iv only when bit 0x2 is set. A set
        // bit with a null field fails on the dereference.
        if((flags & flags_key)!=0)key.marshall(m);
        if((flags & flags_given_iv)!=0)given_iv.marshall(m);
    }

    public
    void
    printout(PrintoutContext p)
    {
        p.pushIndent(".module");
        module.printout(p);
        p.popIndent();
        // Each enumerated word is printed as its symbolic name followed by its raw number, so
        // values without a name still show up.
        p.println(".type= "+M_ChannelType.toString(type)+" "+type);
        p.print(".flags= ");
        if((flags & flags_key)!=0)p.print("key ");
        if((flags & flags_given_iv)!=0)p.print("given_iv ");
        p.print(flags);
        p.println("");
        p.println(".mode= "+M_ChannelMode.toString(mode)+" "+mode);
        p.println(".mech= "+M_Mech.toString(mech)+" "+mech);
        if((flags & flags_key)!=0)
        {
            p.pushIndent(".key");
            key.printout(p);
            p.popIndent();
        }
        if((flags & flags_given_iv)!=0)
        {
            p.pushIndent(".given_iv");
            given_iv.printout(p);
            p.popIndent();
        }
    }

    public
    boolean
    equals(Object obj)
    {
        if(!(obj instanceof M_Cmd_Args_ChannelOpen))return false;
        M_Cmd_Args_ChannelOpen it=(M_Cmd_Args_ChannelOpen)obj;
        if(this.module==null){if(it.module!=null)return false;}
        else if(!this.module.equals(it.module))return false;
        if(this.type!=it.type)return false;
        if(this.flags!=it.flags)return false;
        if(this.mode!=it.mode)return false;
        if(this.mech!=it.mech)return false;
        if(this.key==null){if(it.key!=null)return false;}
        else if(!this.key.equals(it.key))return false;
        if(this.given_iv==null){if(it.given_iv!=null)return false;}
        else if(!this.given_iv.equals(it.given_iv))return false;
        return true;
    }

    public int hashCode()
    {
        long r=0;
        r=31L*r+(this.module==null?0:this.module.hashCode());
        r=31L*r+this.type;
        r=31L*r+this.flags;
        r=31L*r+this.mode;
        r=31L*r+this.mech;
        r=31L*r+(this.key==null?0:this.key.hashCode());
        r=31L*r+(this.given_iv==null?0:this.given_iv.hashCode());
        return ((int)r);
    }

    public M_Cmd_Args_ChannelOpen(){}

    public
    M_Cmd_Args_ChannelOpen(UnmarshallContext u)throws UnmarshallNoDataLeft,MarshallTypeError
    {
        module=new M_ModuleID(u);
        type=u.pullWord();
        flags=u.pullWord();
        mode=u.pullWord();
        mech=u.pullWord();
        // An optional field whose bit is clear stays null after reading.
        if((flags & flags_key)!=0)key=new M_KeyID(u);
        if((flags & flags_given_iv)!=0)given_iv=new M_IV(u);
    }
}
