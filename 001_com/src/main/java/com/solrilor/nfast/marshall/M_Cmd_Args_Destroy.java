package com.solrilor.nfast.marshall;

/**
 * Argument block of Destroy: the key to destroy.
 */
public class M_Cmd_Args_Destroy extends M_Cmd_Args implements Marshallable
{
    public M_KeyID key;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag) throws MarshallTypeError
    {
        // -1 skips the check; any other tag must be Destroy.
        if (tag != -1 && tag != M_Cmd.Destroy)
            throw new MarshallTypeError("In M_Cmd_Args_Destroy tag not legal value: " + tag);
        // The checks come before any write, so a failed call adds nothing to c.
        if (key == null)
            throw new MarshallTypeError("Field key of M_Cmd_Args_Destroy may not be null");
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
        if (!(o instanceof M_Cmd_Args_Destroy)) return false;
        M_Cmd_Args_Destroy x = (M_Cmd_Args_Destroy)o;
        if (key == null ? x.key != null : !key.equals(x.key)) return false;
        return true;
    }

    public int hashCode()
    {
        long h = 0;
        // The hash is key's hash, or 0 for a null key, in keeping with equals.
        h = 31 * h + (key == null ? 0 : key.hashCode());
        return (int)h;
    }

    public M_Cmd_Args_Destroy() {}

    public M_Cmd_Args_Destroy(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Only the key is read; no command word is read here.
        key = new M_KeyID(c);
    }
}
