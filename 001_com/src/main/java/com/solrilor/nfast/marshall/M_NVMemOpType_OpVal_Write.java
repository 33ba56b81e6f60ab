package com.solrilor.nfast.marshall;

/**
 * The bytes a Write operation stores.
 */
public class M_NVMemOpType_OpVal_Write extends M_NVMemOpType_OpVal implements Marshallable
{
    public M_ByteBlock data;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        // Passing -1 skips the tag check.
        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag) throws MarshallTypeError
    {
        // Any tag but -1 must be the Write operation, 2.
        if (tag != -1 && tag != M_NVMemOpType.Write)
            throw new MarshallTypeError("In M_NVMemOpType_OpVal_Write tag not legal value: " + tag);
        // A null data is written through M_ByteBlock.marshallNull instead of throwing.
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
        if (!(o instanceof M_NVMemOpType_OpVal_Write)) return false;
        M_NVMemOpType_OpVal_Write x = (M_NVMemOpType_OpVal_Write)o;
        if (data == null ? x.data != null : !data.equals(x.data)) return false;
        return true;
    }

    public int hashCode()
    {
        long h = 0;
        h = 31 * h + (data == null ? 0 : data.hashCode());
        return (int)h;
    }

    public M_NVMemOpType_OpVal_Write() {}

    public M_NVMemOpType_OpVal_Write(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Decoding always builds data, so it is never null afterwards.
        data = new M_ByteBlock(c);
    }
}
