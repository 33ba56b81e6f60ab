package com.solrilor.nfast.marshall;

/**
 * Argument block for Decrypt; every field is mandatory and there are no flag-governed fields.
 */
public class M_Cmd_Args_Decrypt extends M_Cmd_Args implements Marshallable
{
    public long flags;

    public M_KeyID key;

    public long mech;

    public M_CipherText cipher;

    public long reply_type;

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
        // Only -1 or 0x10 is accepted as a tag.
        if(tag!=-1 && tag!=M_Cmd.Decrypt)throw new MarshallTypeError("In M_Cmd_Args_Decrypt tag not legal value: "+tag);
        m.stuffWord(flags);
        if(key==null)throw new MarshallTypeError("Field key of M_Cmd_Args_Decrypt may not be null");
        key.marshall(m);
        // mech sits between key and cipher on the wire. Reordering these writes would break the
        // matching reads in the constructor.
        m.stuffWord(mech);
        if(cipher==null)throw new MarshallTypeError("Field cipher of M_Cmd_Args_Decrypt may not be null");
        cipher.marshall(m);
        // reply_type is written last and is printed as a plain-text type name.
        m.stuffWord(reply_type);
    }

    public
    void
    printout(PrintoutContext p)
    {
        p.print(".flags= ");
        p.print(flags);
        p.println("");
        p.pushIndent(".key");
        key.printout(p);
        p.popIndent();
        p.println(".mech= "+M_Mech.toString(mech)+" "+mech);
        p.pushIndent(".cipher");
        cipher.printout(p);
        p.popIndent();
        // Like mech, reply_type prints its symbolic name followed by its raw number.
        p.println(".reply_type= "+M_PlainTextType.toString(reply_type)+" "+reply_type);
    }

    public
    boolean
    equals(Object obj)
    {
        if(!(obj instanceof M_Cmd_Args_Decrypt))return false;
        M_Cmd_Args_Decrypt it=(M_Cmd_Args_Decrypt)obj;
        if(this.flags!=it.flags)return false;
        if(this.key==null){if(it.key!=null)return false;}
        else if(!this.key.equals(it.key))return false;
        if(this.mech!=it.mech)return false;
        if(this.cipher==null){if(it.cipher!=null)return false;}
        else if(!this.cipher.equals(it.cipher))return false;
        if(this.reply_type!=it.reply_type)return false;
        return true;
    }

    public int hashCode()
    {
        long r=0;
        // Same 31-based folding as the other argument blocks, truncated to int on return.
        r=31L*r+this.flags;
        r=31L*r+(this.key==null?0:this.key.hashCode());
        r=31L*r+this.mech;
        r=31L*r+(this.cipher==null?0:this.cipher.hashCode());
        r=31L*r+this.reply_type;
        return ((int)r);
    }

    public M_Cmd_Args_Decrypt(){}

    public
    M_Cmd_Args_Decrypt(UnmarshallContext u)throws UnmarshallNoDataLeft,MarshallTypeError
    {
        flags=u.pullWord();
        key=new M_KeyID(u);
        mech=u.pullWord();
        cipher=new M_CipherText(u);
        reply_type=u.pullWord();
    }
}
