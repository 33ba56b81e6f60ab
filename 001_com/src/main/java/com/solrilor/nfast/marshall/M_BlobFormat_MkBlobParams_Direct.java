package com.solrilor.nfast.marshall;

/**
 * Blob key of a Direct blob: the recovery key.
 */
public class M_BlobFormat_MkBlobParams_Direct extends M_BlobFormat_MkBlobParams implements Marshallable
{
    public M_KeyID kr;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag) throws MarshallTypeError
    {
        // -1 skips the check; any other tag must be Direct, so this variant is never written under
        // another format.
        if (tag != -1 && tag != M_BlobFormat.Direct)
            throw new MarshallTypeError("In M_BlobFormat_MkBlobParams_Direct tag not legal value: " + tag);
        // Both checks come before any write, so a failed call adds nothing to c.
        if (kr == null)
            throw new MarshallTypeError("Field kr of M_BlobFormat_MkBlobParams_Direct may not be null");
        kr.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.pushIndent(".kr");
        kr.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_BlobFormat_MkBlobParams_Direct)) return false;
        M_BlobFormat_MkBlobParams_Direct x = (M_BlobFormat_MkBlobParams_Direct)o;
        if (kr == null ? x.kr != null : !kr.equals(x.kr)) return false;
        return true;
    }

    public int hashCode()
    {
        long h = 0;
        // The hash is kr's hash, or 0 for a null kr, in keeping with equals treating two null kr
        // as equal.
        h = 31 * h + (kr == null ? 0 : kr.hashCode());
        return (int)h;
    }

    public M_BlobFormat_MkBlobParams_Direct() {}

    public M_BlobFormat_MkBlobParams_Direct(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Only kr is read; no format word is read here.
        kr = new M_KeyID(c);
    }
}
