/*
 * Holds the InsertSoftToken command arguments: a flags word, a required token and an optional data
 * block. marshall writes flags, then token, then data, and the UnmarshallContext constructor reads
 * them in that order. A null data is marshalled through M_ByteBlock.marshallNull and printed
 * through M_ByteBlock.printoutNull, while a null token is rejected. equals and hashCode cover all
 * three fields.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_InsertSoftToken extends M_Cmd_Args
implements Marshallable
{
    public long flags;
    public M_PhysToken token;
    public M_ByteBlock data;

    public void marshall(MarshallContext c)
            throws MarshallTypeError
    {

        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag)
            throws MarshallTypeError
    {
        if(tag != -1 && tag != M_Cmd.InsertSoftToken)
            throw new MarshallTypeError("In M_Cmd_Args_InsertSoftToken tag not legal value: " + tag);
        // flags goes out before the token check, so a null token raises MarshallTypeError after
        // flags is already in the context.
        c.stuffWord(flags);
        if(token == null)
            throw new MarshallTypeError("Field token of M_Cmd_Args_InsertSoftToken may not be null");
        token.marshall(c);
        if(data == null)
            M_ByteBlock.marshallNull(c);
        else
            data.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.print(".flags= ");
        c.print(flags);
        c.println("");
        c.pushIndent(".token");
        token.printout(c);
        c.popIndent();
        c.pushIndent(".data");
        if(data == null)
            M_ByteBlock.printoutNull(c);
        else
            data.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof M_Cmd_Args_InsertSoftToken))
            return false;
        M_Cmd_Args_InsertSoftToken v = (M_Cmd_Args_InsertSoftToken)o;
        if(flags != v.flags)
            return false;
        if(token == null)
        {
            if(v.token != null)
                return false;
        } else
        if(!token.equals(v.token))
            return false;
        if(data == null)
        {
            if(v.data != null)
                return false;
        } else
        if(!data.equals(v.data))
            return false;
        return true;
    }

    public int hashCode()
    {
        long r = 0L;
        // flags is cut to its low 32 bits before it is mixed in, so values of flags that differ
        // only above bit 31 give the same hash.
        r = 31L * r + (long)(int)flags;
        r = 31L * r + (long)(token != null ? token.hashCode() : 0);
        r = 31L * r + (long)(data != null ? data.hashCode() : 0);
        return (int)r;
    }

    public M_Cmd_Args_InsertSoftToken()
    {
    }

    public M_Cmd_Args_InsertSoftToken(UnmarshallContext c)
            throws UnmarshallNoDataLeft, MarshallTypeError
    {

        flags = c.pullWord();
        token = new M_PhysToken(c);
        // The constructor builds an M_ByteBlock from the stream in every case, so it never leaves
        // data null itself.
        data = new M_ByteBlock(c);
    }
}
