package com.solrilor.nfast.marshall;

/**
 * Old extended enquiry data of version 1.
 */
public class M_OldExtEnqVer_Data_One extends M_OldExtEnqVer_Data implements Marshallable
{
    public M_ByteBlock data;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        // A -1 tag accepts any caller. The tag is only checked here and never written.
        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag) throws MarshallTypeError
    {
        // Only -1 or One passes. Any other tag throws before a byte is written.
        if (tag != -1 && tag != M_OldExtEnqVer.One)
            throw new MarshallTypeError("In M_OldExtEnqVer_Data_One tag not legal value: " + tag);
        if (data == null) M_ByteBlock.marshallNull(c); else data.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.pushIndent(".data");
        if (data == null) M_ByteBlock.printoutNull(c); else data.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_OldExtEnqVer_Data_One)) return false;
        M_OldExtEnqVer_Data_One x = (M_OldExtEnqVer_Data_One)o;
        if (data == null ? x.data != null : !data.equals(x.data)) return false;
        return true;
    }

    public int hashCode()
    {
        long h = 0;
        h = 31 * h + (data == null ? 0 : data.hashCode());
        return (int)h;
    }

    public M_OldExtEnqVer_Data_One() {}

    public M_OldExtEnqVer_Data_One(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        data = new M_ByteBlock(c);
    }
}
