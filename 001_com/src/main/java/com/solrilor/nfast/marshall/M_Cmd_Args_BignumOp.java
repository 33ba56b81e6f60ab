package com.solrilor.nfast.marshall;

/**
 * Argument block of BignumOp: the operations to run and the numbers on the stack before them.
 */
public class M_Cmd_Args_BignumOp extends M_Cmd_Args implements Marshallable
{
    public M_StackOpVal[] ops;
    public M_Bignum[] stackin;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag) throws MarshallTypeError
    {
        if (tag != -1 && tag != M_Cmd.BignumOp)
            throw new MarshallTypeError("In M_Cmd_Args_BignumOp tag not legal value: " + tag);
        // A null array is written as count 0, like an empty one, and reads back as an empty array.
        int n_ops = ops == null ? 0 : ops.length;
        // Each count word comes right before its members, and all of ops comes before stackin.
        c.stuffWord(n_ops);
        for (int i = 0; i < n_ops; i++) {
            // A null member throws with the count and earlier members already in c.
            if (ops[i] == null)
                throw new MarshallTypeError("Member " + i + " of field ops of M_Cmd_Args_BignumOp may not be null");
            ops[i].marshall(c);
        }
        int n_stackin = stackin == null ? 0 : stackin.length;
        c.stuffWord(n_stackin);
        for (int i = 0; i < n_stackin; i++) {
            if (stackin[i] == null)
                throw new MarshallTypeError("Member " + i + " of field stackin of M_Cmd_Args_BignumOp may not be null");
            stackin[i].marshall(c);
        }
    }

    public void printout(PrintoutContext c)
    {
        int n_ops = ops == null ? 0 : ops.length;
        // A null array prints as n_ops= 0, the count it is marshalled with.
        c.println(".n_ops= " + n_ops);
        for (int i = 0; i < n_ops; i++) {
            c.pushIndent(".ops[" + i + "]");
            ops[i].printout(c);
            c.popIndent();
        }
        int n_stackin = stackin == null ? 0 : stackin.length;
        c.println(".n_stackin= " + n_stackin);
        for (int i = 0; i < n_stackin; i++) {
            c.pushIndent(".stackin[" + i + "]");
            stackin[i].printout(c);
            c.popIndent();
        }
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Args_BignumOp)) return false;
        M_Cmd_Args_BignumOp x = (M_Cmd_Args_BignumOp)o;
        // Arrays.equals compares members with equals; a null array differs from an empty one,
        // though both marshall the same.
        if (!java.util.Arrays.equals(ops, x.ops)) return false;
        if (!java.util.Arrays.equals(stackin, x.stackin)) return false;
        return true;
    }

    public int hashCode()
    {
        long h = 0;
        // Computed in long and cut to int; Arrays.hashCode of a null array is 0.
        h = 31 * h + java.util.Arrays.hashCode(ops);
        h = 31 * h + java.util.Arrays.hashCode(stackin);
        return (int)h;
    }

    public M_Cmd_Args_BignumOp() {}

    public M_Cmd_Args_BignumOp(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        long n_ops = c.pullWord();
        // The list grows one member at a time, so no array is sized from the count before its
        // members are read.
        java.util.List<M_StackOpVal> l_ops = new java.util.ArrayList<M_StackOpVal>();
        for (long i = 0; i < n_ops; i++) l_ops.add(new M_StackOpVal(c));
        ops = l_ops.toArray(new M_StackOpVal[0]);
        // stackin is read only after all of ops, matching the write order.
        long n_stackin = c.pullWord();
        java.util.List<M_Bignum> l_stackin = new java.util.ArrayList<M_Bignum>();
        for (long i = 0; i < n_stackin; i++) l_stackin.add(new M_Bignum(c));
        stackin = l_stackin.toArray(new M_Bignum[0]);
    }
}
