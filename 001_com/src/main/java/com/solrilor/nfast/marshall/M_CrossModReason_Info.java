/*
 * Abstract base for the data attached to a cross-module reason: each variant supplies a plain
 * marshall, a tag-checked marshall and printout.
 */
package com.solrilor.nfast.marshall;

public abstract class M_CrossModReason_Info implements Marshallable
{

  public abstract void 
    marshall( MarshallContext cx ) 
    throws MarshallTypeError;
  
  public abstract void
    marshall(MarshallContext cx, int tag) throws MarshallTypeError;

  public abstract void printout( PrintoutContext pcx );
}
