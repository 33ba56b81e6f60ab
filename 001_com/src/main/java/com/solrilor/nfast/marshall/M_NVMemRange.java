package com.solrilor.nfast.marshall;

/**
 * A byte range of a non-volatile memory file.
 */
public class M_NVMemRange implements Marshallable
{
    /**
     * Either field may be null; marshall then writes M_Word's null form, a 0 word. The
     * unmarshalling constructor always sets both fields.
     */
    public M_Word offset;
    public M_Word length;

    /**
     * The wire order is offset then length, and the constructor reads them in that order, so the
     * two must change together.
     */
    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        if (offset == null) M_Word.marshallNull(c); else offset.marshall(c);
        if (length == null) M_Word.marshallNull(c); else length.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.pushIndent(".offset");
        if (offset == null) M_Word.printoutNull(c); else offset.printout(c);
        c.popIndent();
        c.pushIndent(".length");
        if (length == null) M_Word.printoutNull(c); else length.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_NVMemRange)) return false;
        M_NVMemRange x = (M_NVMemRange)o;
        if (offset == null ? x.offset != null : !offset.equals(x.offset)) return false;
        if (length == null ? x.length != null : !length.equals(x.length)) return false;
        return true;
    }

    public int hashCode()
    {
        long h = 0;
        h = 31 * h + (offset == null ? 0 : offset.hashCode());
        h = 31 * h + (length == null ? 0 : length.hashCode());
        return (int)h;
    }

    public M_NVMemRange() {}

    public M_NVMemRange(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        offset = new M_Word(c);
        length = new M_Word(c);
    }
}
