/*
 * Pairs an operation code from M_StackOp with one M_Word operand. marshall writes op and then val,
 * and the unmarshalling constructor reads them back in that order. printout shows op both by name
 * and by number.
 */
package com.solrilor.nfast.marshall;

public class M_StackOpVal implements Marshallable
{
    public long op;
    public M_Word val;
    public void marshall (MarshallContext c) throws MarshallTypeError
    {
        // op is written as a raw word without checking that it names a known M_StackOp code.
        c.stuffWord(op);
        if ( val == null ) M_Word.marshallNull (c);
        else val.marshall (c);
    }
    
    public void printout(PrintoutContext c)
    {
        // Example: op 8 prints ".op= ModExp 8", while an unlisted op such as 99 prints ".op= ???
        // 99".
        c.println
          (".op= " + com.solrilor.nfast.marshall.M_StackOp.
                         toString
                         (op) + " " + op);
        c.pushIndent(".val");
        if ( val == null ) M_Word.printoutNull(c);
        else val.printout(c);
        c.popIndent();
    }
    
    public boolean equals (Object o)
    {
        if ( !(o instanceof M_StackOpVal) ) return false;
        M_StackOpVal _r2 = (M_StackOpVal)o;
        if ( op != _r2.op ) return false;
        if ( val == null ) {
            if ( _r2.val != null ) return false;
        } else if ( !val.equals(_r2.val) ) {
            return false;
        } 
        return true;
    }
    
    public int hashCode()
    {
        long _hash_accumulator = 0;
        // Example: op 1 with a null val gives 1, then 1 times 31 plus 0, so the result is 31.
        _hash_accumulator = ((_hash_accumulator*31L) + op);
        _hash_accumulator =
          ((_hash_accumulator*31L) +
                   (val == null
                        ? 0
                        : val.hashCode()));
        return (int)_hash_accumulator;
    }
    
    public M_StackOpVal ()
    { }
    
    /**
     * op must be read before val, matching marshall. The val read here is never null.
     */
    public M_StackOpVal (UnmarshallContext c)
                         throws UnmarshallNoDataLeft,
                                MarshallTypeError
    {
        op = c.pullWord();
        val = new M_Word (c);
    }
}
