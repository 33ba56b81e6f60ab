package com.solrilor.nfast.marshall;

/**
 * Blob key of a Token blob: the logical token key.
 */
public class M_BlobFormat_MkBlobParams_Token extends M_BlobFormat_MkBlobParams implements Marshallable
{
    public M_KeyID kt;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag) throws MarshallTypeError
    {
        // -1 skips the check; any other tag must be Token, so this variant is never written under
        // another format.
        if (tag != -1 && tag != M_BlobFormat.Token)
            throw new MarshallTypeError("In M_BlobFormat_MkBlobParams_Token tag not legal value: " + tag);
        // Both checks come before any write, so a failed call adds nothing to c.
        if (kt == null)
            throw new MarshallTypeError("Field kt of M_BlobFormat_MkBlobParams_Token may not be null");
        kt.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.pushIndent(".kt");
        kt.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_BlobFormat_MkBlobParams_Token)) return false;
        M_BlobFormat_MkBlobParams_Token x = (M_BlobFormat_MkBlobParams_Token)o;
        if (kt == null ? x.kt != null : !kt.equals(x.kt)) return false;
        return true;
    }

    public int hashCode()
    {
        long h = 0;
        // The hash is kt's hash, or 0 for a null kt, in keeping with equals treating two null kt
        // as equal.
        h = 31 * h + (kt == null ? 0 : kt.hashCode());
        return (int)h;
    }

    public M_BlobFormat_MkBlobParams_Token() {}

    public M_BlobFormat_MkBlobParams_Token(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Only kt is read; no format word is read here.
        kt = new M_KeyID(c);
    }
}
