package com.solrilor.nfast.marshall;

/**
 * Argument block of DeleteSEEObject: the world and the object in it.
 */
public class M_Cmd_Args_DeleteSEEObject extends M_Cmd_Args implements Marshallable
{
    public M_WorldID worldid;
    public M_JObjID jobjid;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag) throws MarshallTypeError
    {
        // -1 skips the check; any other tag must be DeleteSEEObject.
        if (tag != -1 && tag != M_Cmd.DeleteSEEObject)
            throw new MarshallTypeError("In M_Cmd_Args_DeleteSEEObject tag not legal value: " + tag);
        if (worldid == null)
            throw new MarshallTypeError("Field worldid of M_Cmd_Args_DeleteSEEObject may not be null");
        worldid.marshall(c);
        // A null jobjid throws with worldid already written to c.
        if (jobjid == null)
            throw new MarshallTypeError("Field jobjid of M_Cmd_Args_DeleteSEEObject may not be null");
        jobjid.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.pushIndent(".worldid");
        worldid.printout(c);
        c.popIndent();
        c.pushIndent(".jobjid");
        jobjid.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Args_DeleteSEEObject)) return false;
        M_Cmd_Args_DeleteSEEObject x = (M_Cmd_Args_DeleteSEEObject)o;
        if (worldid == null ? x.worldid != null : !worldid.equals(x.worldid)) return false;
        if (jobjid == null ? x.jobjid != null : !jobjid.equals(x.jobjid)) return false;
        return true;
    }

    public int hashCode()
    {
        long h = 0;
        // Gives 31 * worldid hash + jobjid hash, made in long and cut to int.
        h = 31 * h + (worldid == null ? 0 : worldid.hashCode());
        h = 31 * h + (jobjid == null ? 0 : jobjid.hashCode());
        return (int)h;
    }

    public M_Cmd_Args_DeleteSEEObject() {}

    public M_Cmd_Args_DeleteSEEObject(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Read in write order: worldid, then jobjid.
        worldid = new M_WorldID(c);
        jobjid = new M_JObjID(c);
    }
}
