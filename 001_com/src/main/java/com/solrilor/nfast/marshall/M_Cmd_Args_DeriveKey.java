package com.solrilor.nfast.marshall;

/**
 * Argument block of DeriveKey: mechanism, base key and the ACL of the new key.
 */
public class M_Cmd_Args_DeriveKey extends M_Cmd_Args implements Marshallable
{
    public long mech;
    public M_KeyID key;
    public M_ACL acl;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag) throws MarshallTypeError
    {
        // -1 skips the check; any other tag must be DeriveKey.
        if (tag != -1 && tag != M_Cmd.DeriveKey)
            throw new MarshallTypeError("In M_Cmd_Args_DeriveKey tag not legal value: " + tag);
        // mech is written as given, with no check against known mechanisms.
        c.stuffWord(mech);
        if (key == null)
            throw new MarshallTypeError("Field key of M_Cmd_Args_DeriveKey may not be null");
        key.marshall(c);
        // A null key or acl throws with the fields before it already in c.
        if (acl == null)
            throw new MarshallTypeError("Field acl of M_Cmd_Args_DeriveKey may not be null");
        acl.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        // Prints the mechanism's name from M_Mech, then its number.
        c.println(".mech= " + M_Mech.toString(mech) + " " + mech);
        c.pushIndent(".key");
        key.printout(c);
        c.popIndent();
        c.pushIndent(".acl");
        acl.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Args_DeriveKey)) return false;
        M_Cmd_Args_DeriveKey x = (M_Cmd_Args_DeriveKey)o;
        if (mech != x.mech) return false;
        if (key == null ? x.key != null : !key.equals(x.key)) return false;
        if (acl == null ? x.acl != null : !acl.equals(x.acl)) return false;
        return true;
    }

    public int hashCode()
    {
        long h = 0;
        // The raw mech is added in long; the total is cut to int at the end.
        h = 31 * h + mech;
        h = 31 * h + (key == null ? 0 : key.hashCode());
        h = 31 * h + (acl == null ? 0 : acl.hashCode());
        return (int)h;
    }

    public M_Cmd_Args_DeriveKey() {}

    public M_Cmd_Args_DeriveKey(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Read in write order: mech, key, then acl.
        mech = c.pullWord();
        key = new M_KeyID(c);
        acl = new M_ACL(c);
    }
}
