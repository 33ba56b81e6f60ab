package com.solrilor.nfast.marshall;

/**
 * The bits a BitSet operation sets.
 */
public class M_NVMemOpType_OpVal_BitSet extends M_NVMemOpType_OpVal implements Marshallable
{
    public M_ByteBlock mask;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        // Passing -1 skips the tag check.
        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag) throws MarshallTypeError
    {
        // Any tag but -1 must be the BitSet operation, 5.
        if (tag != -1 && tag != M_NVMemOpType.BitSet)
            throw new MarshallTypeError("In M_NVMemOpType_OpVal_BitSet tag not legal value: " + tag);
        // A null mask is written through M_ByteBlock.marshallNull instead of throwing.
        if (mask == null) M_ByteBlock.marshallNull(c); else mask.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.pushIndent(".mask");
        if (mask == null) M_ByteBlock.printoutNull(c); else mask.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_NVMemOpType_OpVal_BitSet)) return false;
        M_NVMemOpType_OpVal_BitSet x = (M_NVMemOpType_OpVal_BitSet)o;
        if (mask == null ? x.mask != null : !mask.equals(x.mask)) return false;
        return true;
    }

    public int hashCode()
    {
        long h = 0;
        h = 31 * h + (mask == null ? 0 : mask.hashCode());
        return (int)h;
    }

    public M_NVMemOpType_OpVal_BitSet() {}

    public M_NVMemOpType_OpVal_BitSet(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Decoding always builds mask, so it is never null afterwards.
        mask = new M_ByteBlock(c);
    }
}
