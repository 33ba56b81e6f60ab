package com.solrilor.nfast.marshall;

/**
 * The group of a DSA key: modulus p, subgroup order q and generator g.
 */
public class M_DSADiscreteLogGroup implements Marshallable
{
    public M_Bignum p;
    public M_Bignum q;
    public M_Bignum g;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        // A null p, q or g is written through M_Bignum.marshallNull rather than throwing. The
        // order p, q, g must match the constructor.
        if (p == null) M_Bignum.marshallNull(c); else p.marshall(c);
        if (q == null) M_Bignum.marshallNull(c); else q.marshall(c);
        if (g == null) M_Bignum.marshallNull(c); else g.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.pushIndent(".p");
        if (p == null) M_Bignum.printoutNull(c); else p.printout(c);
        c.popIndent();
        c.pushIndent(".q");
        if (q == null) M_Bignum.printoutNull(c); else q.printout(c);
        c.popIndent();
        c.pushIndent(".g");
        if (g == null) M_Bignum.printoutNull(c); else g.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_DSADiscreteLogGroup)) return false;
        M_DSADiscreteLogGroup x = (M_DSADiscreteLogGroup)o;
        if (p == null ? x.p != null : !p.equals(x.p)) return false;
        if (q == null ? x.q != null : !q.equals(x.q)) return false;
        if (g == null ? x.g != null : !g.equals(x.g)) return false;
        return true;
    }

    public int hashCode()
    {
        // Fields fold in with multiplier 31, in the same order that equals compares them.
        long h = 0;
        h = 31 * h + (p == null ? 0 : p.hashCode());
        h = 31 * h + (q == null ? 0 : q.hashCode());
        h = 31 * h + (g == null ? 0 : g.hashCode());
        return (int)h;
    }

    public M_DSADiscreteLogGroup() {}

    public M_DSADiscreteLogGroup(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Decoding always builds all three, so none is null afterwards.
        p = new M_Bignum(c);
        q = new M_Bignum(c);
        g = new M_Bignum(c);
    }
}
