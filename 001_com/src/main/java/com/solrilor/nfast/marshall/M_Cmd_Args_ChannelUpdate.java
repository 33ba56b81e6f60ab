package com.solrilor.nfast.marshall;

/**
 * Argument block for ChannelUpdate; flags bit 0x1 is named final.
 */
public class M_Cmd_Args_ChannelUpdate extends M_Cmd_Args implements Marshallable
{
    public final static int flags_final=0x1;

    public long flags;

    public M_KeyID idch;

    public M_ByteBlock input;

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
        // Only -1 or 0x48 is accepted as a tag.
        if(tag!=-1 && tag!=M_Cmd.ChannelUpdate)throw new MarshallTypeError("In M_Cmd_Args_ChannelUpdate tag not legal value: "+tag);
        m.stuffWord(flags);
        if(idch==null)throw new MarshallTypeError("Field idch of M_Cmd_Args_ChannelUpdate may not be null");
        idch.marshall(m);
        // A null input is written through M_ByteBlock.marshallNull rather than rejected. It may
        // therefore read back as an M_ByteBlock object, not null, so equals can differ after a
        // round trip.
        if(input==null)M_ByteBlock.marshallNull(m);
        else input.marshall(m);
    }

    public
    void
    printout(PrintoutContext p)
    {
        p.print(".flags= ");
        if((flags & flags_final)!=0)p.print("final ");
        p.print(flags);
        p.println("");
        p.pushIndent(".idch");
        idch.printout(p);
        p.popIndent();
        p.pushIndent(".input");
        if(input==null)M_ByteBlock.printoutNull(p);
        else input.printout(p);
        p.popIndent();
    }

    public
    boolean
    equals(Object obj)
    {
        if(!(obj instanceof M_Cmd_Args_ChannelUpdate))return false;
        M_Cmd_Args_ChannelUpdate it=(M_Cmd_Args_ChannelUpdate)obj;
        if(this.flags!=it.flags)return false;
        if(this.idch==null){if(it.idch!=null)return false;}
        else if(!this.idch.equals(it.idch))return false;
        if(this.input==null){if(it.input!=null)return false;}
        else if(!this.input.equals(it.input))return false;
        return true;
    }

    public int hashCode()
    {
        long r=0;
        r=31L*r+this.flags;
        r=31L*r+(this.idch==null?0:this.idch.hashCode());
        r=31L*r+(this.input==null?0:this.input.hashCode());
        return ((int)r);
    }

    public M_Cmd_Args_ChannelUpdate(){}

    public
    M_Cmd_Args_ChannelUpdate(UnmarshallContext u)throws UnmarshallNoDataLeft,MarshallTypeError
    {
        flags=u.pullWord();
        idch=new M_KeyID(u);
        // input is always read, because marshall always writes something for it.
        input=new M_ByteBlock(u);
    }
}
