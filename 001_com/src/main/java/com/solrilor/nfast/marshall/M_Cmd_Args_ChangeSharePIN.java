package com.solrilor.nfast.marshall;

/**
 * Argument block for the ChangeSharePIN command; fields are written in declaration order, and the
 * constructor taking an UnmarshallContext reads them back in that same order.
 */
public class M_Cmd_Args_ChangeSharePIN extends M_Cmd_Args implements Marshallable
{
    public final static int flags_oldpin=0x1;

    public final static int flags_newpin=0x2;

    public long flags;

    public M_PhysToken token;

    public M_KMHash hkm;

    public M_ShortHash hkt;

    public M_Word i;

    public M_PIN oldpin;

    public M_PIN newpin;

    public
    void
    marshall(MarshallContext m)throws MarshallTypeError
    {
        // Tag -1 means no tag was supplied, so it is accepted alongside this command's own tag.
        marshall(m,-1);
    }

    public
    void
    marshall(MarshallContext m,int tag)throws MarshallTypeError
    {
        // Any tag other than -1 or 0x24 is rejected before anything is written, so a failed call
        // leaves no partial output from this method.
        if(tag!=-1 && tag!=M_Cmd.ChangeSharePIN)throw new MarshallTypeError("In M_Cmd_Args_ChangeSharePIN tag not legal value: "+tag);
        m.stuffWord(flags);
        if(token==null)throw new MarshallTypeError("Field token of M_Cmd_Args_ChangeSharePIN may not be null");
        token.marshall(m);
        if(hkm==null)throw new MarshallTypeError("Field hkm of M_Cmd_Args_ChangeSharePIN may not be null");
        hkm.marshall(m);
        if(hkt==null)throw new MarshallTypeError("Field hkt of M_Cmd_Args_ChangeSharePIN may not be null");
        hkt.marshall(m);
        // A null i is still written through M_Word.marshallNull, so the field always occupies its
        // slot on the wire.
        if(i==null)M_Word.marshallNull(m);
        else i.marshall(m);
        // oldpin and newpin are written only when their flag bit is set, and a set bit with a null
        // field fails here. A clear bit skips the field even if it holds a value, so that value is
        // lost on a round trip.
        if((flags & flags_oldpin)!=0)oldpin.marshall(m);
        if((flags & flags_newpin)!=0)newpin.marshall(m);
    }

    public
    void
    printout(PrintoutContext p)
    {
        p.print(".flags= ");
        if((flags & flags_oldpin)!=0)p.print("oldpin ");
        if((flags & flags_newpin)!=0)p.print("newpin ");
        p.print(flags);
        p.println("");
        p.pushIndent(".token");
        token.printout(p);
        p.popIndent();
        p.pushIndent(".hkm");
        hkm.printout(p);
        p.popIndent();
        p.pushIndent(".hkt");
        hkt.printout(p);
        p.popIndent();
        p.pushIndent(".i");
        if(i==null)M_Word.printoutNull(p);
        else i.printout(p);
        p.popIndent();
        if((flags & flags_oldpin)!=0)
        {
            p.pushIndent(".oldpin");
            oldpin.printout(p);
            p.popIndent();
        }
        if((flags & flags_newpin)!=0)
        {
            p.pushIndent(".newpin");
            newpin.printout(p);
            p.popIndent();
        }
    }

    public
    boolean
    equals(Object obj)
    {
        if(!(obj instanceof M_Cmd_Args_ChangeSharePIN))return false;
        M_Cmd_Args_ChangeSharePIN it=(M_Cmd_Args_ChangeSharePIN)obj;
        if(this.flags!=it.flags)return false;
        if(this.token==null){if(it.token!=null)return false;}
        else if(!this.token.equals(it.token))return false;
        if(this.hkm==null){if(it.hkm!=null)return false;}
        else if(!this.hkm.equals(it.hkm))return false;
        if(this.hkt==null){if(it.hkt!=null)return false;}
        else if(!this.hkt.equals(it.hkt))return false;
        if(this.i==null){if(it.i!=null)return false;}
        else if(!this.i.equals(it.i))return false;
        if(this.oldpin==null){if(it.oldpin!=null)return false;}
        else if(!this.oldpin.equals(it.oldpin))return false;
        if(this.newpin==null){if(it.newpin!=null)return false;}
        else if(!this.newpin.equals(it.newpin))return false;
        return true;
    }

    public int hashCode()
    {
        long r=0;
        // Built as a 31-based polynomial in a long and cut to int at the end. The long flags takes
        // part in full, so flags 0x1 and 0x2 give different hashes.
        r=31L*r+this.flags;
        r=31L*r+(this.token==null?0:this.token.hashCode());
        r=31L*r+(this.hkm==null?0:this.hkm.hashCode());
        r=31L*r+(this.hkt==null?0:this.hkt.hashCode());
        r=31L*r+(this.i==null?0:this.i.hashCode());
        r=31L*r+(this.oldpin==null?0:this.oldpin.hashCode());
        r=31L*r+(this.newpin==null?0:this.newpin.hashCode());
        return ((int)r);
    }

    public M_Cmd_Args_ChangeSharePIN(){}

    public
    M_Cmd_Args_ChangeSharePIN(UnmarshallContext u)throws UnmarshallNoDataLeft,MarshallTypeError
    {
        flags=u.pullWord();
        token=new M_PhysToken(u);
        hkm=new M_KMHash(u);
        hkt=new M_ShortHash(u);
        i=new M_Word(u);
        // The PIN fields are read only when their bits are set; otherwise they stay null, matching
        // what marshall wrote.
        if((flags & flags_oldpin)!=0)oldpin=new M_PIN(u);
        if((flags & flags_newpin)!=0)newpin=new M_PIN(u);
    }
}
