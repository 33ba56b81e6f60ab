/*
 * Holds an array of key identifiers and encodes it as a count word followed by each element in
 * index order. The stream constructor decodes the same layout. A null array is written as count 0,
 * and decoding always produces an array, which is empty when the count is 0. printout, equals and
 * hashCode walk the array in index order.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_MergeKeyIDs
   extends M_Cmd_Args
   implements Marshallable
{
    public M_KeyID keys[];


    public void marshall(MarshallContext mc)
	throws MarshallTypeError
    {
	marshall(mc, -1);
    }

    public void marshall(MarshallContext mc, int expectTag)
	throws MarshallTypeError
    {
      if (expectTag != -1 && expectTag != 0x18)
        throw new MarshallTypeError("In M_Cmd_Args_MergeKeyIDs tag not legal value: " + (expectTag));
      // A null array is treated as empty, so it marshals to the single word 0 and reads back as a
      // zero-length array.
      int len = keys == null ? 0 : keys.length;
      mc.stuffWord(len);
      for(int i = 0; i < len; i++)
      {
        // Each element is checked just before it is written. For example, a null at index 2 throws
        // only after the count and the first two keys are already in mc.
        if (keys[i] == null)
          throw new MarshallTypeError("Member " + i + " of field keys of M_Cmd_Args_MergeKeyIDs may not be null");
        keys[i].marshall(mc);
      }
    }

    public void printout(PrintoutContext pc)
    {
      int i;
        int len = keys == null ? 0 : keys.length;
        pc.println(".n_keys= " + len);
        for(i = 0; i < len; i++)
        {
            pc.pushIndent(".keys[" + i + "]");
            keys[i].printout(pc);
            pc.popIndent();
        }
    }

    public boolean equals(Object a)
    {
    int i;
    	if(!(a instanceof M_Cmd_Args_MergeKeyIDs)) return false;
    	M_Cmd_Args_MergeKeyIDs aa = (M_Cmd_Args_MergeKeyIDs) a;
    	if(keys != null)
        {
    	    if(aa.keys == null) return false;
    	    if(keys.length != aa.keys.length) return false;
    	    // Compares element by element in order, so the same keys in different positions are
    	    // unequal.
    	    for(i = 0; i < keys.length; i++)
            {
    	    	if(!(keys[i].equals(aa.keys[i]))) return false;
            }
        }
        else
        {
    	    if(aa.keys != null) return false;
        }
    	return true;
    }
    
    public int hashCode()
    {
    int i;
    long hashCode = 0;
    	// The loop guard handles a null array, which gives 0. Two keys with hashes h0 and h1 give
    	// 31*h0 + h1, truncated to int.
    	for(i = 0; keys != null && i < keys.length; i++)
        {
    	    hashCode = 31*hashCode + keys[i].hashCode();
        }
    	return (int) hashCode;
    }

    public M_Cmd_Args_MergeKeyIDs()
    {
    }
    public M_Cmd_Args_MergeKeyIDs(UnmarshallContext uc)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
      // The count word is read first and sets the array size, then that many keys are decoded in
      // sequence.
      int len = (int) uc.pullWord();
      keys = new M_KeyID[len];
      int __i;
        for(__i = 0; __i < len; __i++)
          keys[__i] = new M_KeyID(uc);
    }}
