/*
 * Base type for a slot's tag-dependent extra data; M_SlotListData calls the tagged marshall,
 * passing its type.
 */
package com.solrilor.nfast.marshall;

public abstract class M_SlotType_SlotExData implements Marshallable 
{
  public abstract void marshall(com.solrilor.nfast.marshall.MarshallContext c)
    throws
com.solrilor.nfast.marshall.MarshallTypeError;
  public abstract void marshall(com.solrilor.nfast.marshall.MarshallContext c, int tag)
    throws
com.solrilor.nfast.marshall.MarshallTypeError;
  public abstract void printout (com.solrilor.nfast.marshall.PrintoutContext c);
}
