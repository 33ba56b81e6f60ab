/*
 * Carries the key argument of the GetWhichModule command to and from wire form. The checks in
 * marshall(c, tag) run before any output: a tag other than -1 or M_Cmd.GetWhichModule, or a null
 * key, raises MarshallTypeError. The UnmarshallContext constructor reads key back. equals and
 * hashCode use key only, and two null keys count as equal.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_GetWhichModule extends M_Cmd_Args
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
        if(tag != -1 && tag != M_Cmd.GetWhichModule)
            throw new MarshallTypeError("In M_Cmd_Args_GetWhichModule tag not legal value: " + tag);
        if(key == null)
            throw new MarshallTypeError("Field key of M_Cmd_Args_GetWhichModule may not be null");
        // Writing is left to key itself, so the wire layout of this command is exactly that of
        // key.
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
        if(!(o instanceof M_Cmd_Args_GetWhichModule))
            return false;
        M_Cmd_Args_GetWhichModule v = (M_Cmd_Args_GetWhichModule)o;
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
        r = 31L * r + (long)(key != null ? key.hashCode() : 0);
        return (int)r;
    }

    public M_Cmd_Args_GetWhichModule()
    {
    }

    public M_Cmd_Args_GetWhichModule(UnmarshallContext c)
            throws UnmarshallNoDataLeft, MarshallTypeError
    {

        key = new M_KeyID(c);
    }
}
