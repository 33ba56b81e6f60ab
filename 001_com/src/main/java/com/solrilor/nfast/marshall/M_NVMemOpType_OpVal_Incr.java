package com.solrilor.nfast.marshall;

/**
 * The amount an Incr operation adds.
 */
public class M_NVMemOpType_OpVal_Incr extends M_NVMemOpType_OpVal implements Marshallable
{
    public M_Word amount;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        // Passing -1 skips the tag check.
        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag) throws MarshallTypeError
    {
        // Any tag but -1 must be the Incr operation, 3.
        if (tag != -1 && tag != M_NVMemOpType.Incr)
            throw new MarshallTypeError("In M_NVMemOpType_OpVal_Incr tag not legal value: " + tag);
        // A null amount is written through M_Word.marshallNull instead of throwing.
        if (amount == null) M_Word.marshallNull(c); else amount.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.pushIndent(".amount");
        if (amount == null) M_Word.printoutNull(c); else amount.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_NVMemOpType_OpVal_Incr)) return false;
        M_NVMemOpType_OpVal_Incr x = (M_NVMemOpType_OpVal_Incr)o;
        if (amount == null ? x.amount != null : !amount.equals(x.amount)) return false;
        return true;
    }

    public int hashCode()
    {
        long h = 0;
        h = 31 * h + (amount == null ? 0 : amount.hashCode());
        return (int)h;
    }

    public M_NVMemOpType_OpVal_Incr() {}

    public M_NVMemOpType_OpVal_Incr(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Decoding always builds amount, so it is never null afterwards.
        amount = new M_Word(c);
    }
}
