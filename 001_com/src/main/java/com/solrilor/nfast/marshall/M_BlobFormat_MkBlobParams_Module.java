package com.solrilor.nfast.marshall;

/**
 * Blob key of a Module blob: the hash of the module key.
 */
public class M_BlobFormat_MkBlobParams_Module extends M_BlobFormat_MkBlobParams implements Marshallable
{
    public M_KMHash hkm;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag) throws MarshallTypeError
    {
        // -1 skips the check; any other tag must be Module, so this variant is never written under
        // another format.
        if (tag != -1 && tag != M_BlobFormat.Module)
            throw new MarshallTypeError("In M_BlobFormat_MkBlobParams_Module tag not legal value: " + tag);
        // Both checks come before any write, so a failed call adds nothing to c.
        if (hkm == null)
            throw new MarshallTypeError("Field hkm of M_BlobFormat_MkBlobParams_Module may not be null");
        hkm.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.pushIndent(".hkm");
        hkm.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_BlobFormat_MkBlobParams_Module)) return false;
        M_BlobFormat_MkBlobParams_Module x = (M_BlobFormat_MkBlobParams_Module)o;
        if (hkm == null ? x.hkm != null : !hkm.equals(x.hkm)) return false;
        return true;
    }

    public int hashCode()
    {
        long h = 0;
        // The hash is hkm's hash, or 0 for a null hkm, in keeping with equals treating two null
        // hkm as equal.
        h = 31 * h + (hkm == null ? 0 : hkm.hashCode());
        return (int)h;
    }

    public M_BlobFormat_MkBlobParams_Module() {}

    public M_BlobFormat_MkBlobParams_Module(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Only hkm is read; no format word is read here.
        hkm = new M_KMHash(c);
    }
}
