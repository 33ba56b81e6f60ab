/*
 * Carries the idkt argument of the GetLogicalTokenInfo command between object and wire form.
 * Marshalling goes through marshall(c, tag), which accepts tag -1 or M_Cmd.GetLogicalTokenInfo,
 * requires idkt to be non-null, and then lets idkt write itself. The UnmarshallContext constructor
 * reads idkt back.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_GetLogicalTokenInfo extends M_Cmd_Args
implements Marshallable
{
    public M_KeyID idkt;

    public void marshall(MarshallContext c)
            throws MarshallTypeError
    {

        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag)
            throws MarshallTypeError
    {
        if(tag != -1 && tag != M_Cmd.GetLogicalTokenInfo)
            throw new MarshallTypeError("In M_Cmd_Args_GetLogicalTokenInfo tag not legal value: " + tag);
        if(idkt == null)
            throw new MarshallTypeError("Field idkt of M_Cmd_Args_GetLogicalTokenInfo may not be null");
        idkt.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        // printout dereferences idkt with no null check, so it expects an instance that was
        // unmarshalled or had idkt assigned.
        c.pushIndent(".idkt");
        idkt.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof M_Cmd_Args_GetLogicalTokenInfo))
            return false;
        M_Cmd_Args_GetLogicalTokenInfo v = (M_Cmd_Args_GetLogicalTokenInfo)o;
        if(idkt == null)
        {
            if(v.idkt != null)
                return false;
        } else
        if(!idkt.equals(v.idkt))
            return false;
        // Reached when both idkt fields are null or when they compare equal.
        return true;
    }

    public int hashCode()
    {
        long r = 0L;
        r = 31L * r + (long)(idkt != null ? idkt.hashCode() : 0);
        return (int)r;
    }

    public M_Cmd_Args_GetLogicalTokenInfo()
    {
    }

    public M_Cmd_Args_GetLogicalTokenInfo(UnmarshallContext c)
            throws UnmarshallNoDataLeft, MarshallTypeError
    {

        idkt = new M_KeyID(c);
    }
}
