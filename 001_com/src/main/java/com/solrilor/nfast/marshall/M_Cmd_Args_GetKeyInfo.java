/*
 * Wraps the key argument of the GetKeyInfo command for marshalling, printing and comparison.
 * marshall(c) passes tag -1 to marshall(c, tag), which checks the tag and that key is set before
 * writing it. The UnmarshallContext constructor rebuilds key from the stream.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_GetKeyInfo extends M_Cmd_Args
implements Marshallable
{
    public M_KeyID key;

    public void marshall(MarshallContext c)
            throws MarshallTypeError
    {

        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag)
            throws MarshallTypeError
    {
        if(tag != -1 && tag != M_Cmd.GetKeyInfo)
            throw new MarshallTypeError("In M_Cmd_Args_GetKeyInfo tag not legal value: " + tag);
        if(key == null)
            throw new MarshallTypeError("Field key of M_Cmd_Args_GetKeyInfo may not be null");
        key.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.pushIndent(".key");
        key.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof M_Cmd_Args_GetKeyInfo))
            return false;
        M_Cmd_Args_GetKeyInfo v = (M_Cmd_Args_GetKeyInfo)o;
        if(key == null)
        {
            if(v.key != null)
                return false;
        } else
        if(!key.equals(v.key))
            return false;
        return true;
    }

    public int hashCode()
    {
        long r = 0L;
        // With one field and r starting at 0, the result is just key.hashCode(), or 0 when key is
        // null, which matches equals treating two null keys as equal.
        r = 31L * r + (long)(key != null ? key.hashCode() : 0);
        return (int)r;
    }

    public M_Cmd_Args_GetKeyInfo()
    {
    }

    public M_Cmd_Args_GetKeyInfo(UnmarshallContext c)
            throws UnmarshallNoDataLeft, MarshallTypeError
    {

        key = new M_KeyID(c);
    }
}
