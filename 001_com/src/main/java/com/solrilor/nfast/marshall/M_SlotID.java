/*
 * Gives slot identifiers their own type over M_Word; each constructor forwards to the matching
 * M_Word constructor.
 */
package com.solrilor.nfast.marshall;

public class M_SlotID extends M_Word implements Marshallable
{
   public M_SlotID (UnmarshallContext c)
      throws UnmarshallNoDataLeft, MarshallTypeError
   {
      super(c);
   }

   public M_SlotID (long w)
   {

      super (w);
   }

   public M_SlotID()
   {
   }

}
