/*
 * Adds no fields or methods, so its wire form and comparison are whatever M_Hash provides.
 */
package com.solrilor.nfast.marshall;

public class M_LimitID extends M_Hash implements Marshallable
{
  public M_LimitID()
  {
  }

  public M_LimitID(UnmarshallContext context)
    throws UnmarshallNoDataLeft, MarshallTypeError
  {
    super(context);
  }
}
