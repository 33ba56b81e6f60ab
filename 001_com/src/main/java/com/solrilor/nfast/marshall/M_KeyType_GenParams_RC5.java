/*
 * Holds RC5 generation parameters as two words, rounds then lenbytes, both always present on the
 * wire. Writing and reading use the same fixed order, and printout shows each field under its own
 * indent. equals and hashCode compare the two fields, with null matching only null.
 */
package com.solrilor.nfast.marshall;

public class M_KeyType_GenParams_RC5 extends M_KeyType_GenParams implements Marshallable
{
  public M_Word rounds;
  
  public M_Word lenbytes;
  
  public void marshall(MarshallContext context)
    throws MarshallTypeError
  {
    marshall(context, -1);
  }

  public void marshall(MarshallContext context, int tag) throws MarshallTypeError {
    // -1 skips the tag check; otherwise only the RC5 key type is accepted, and any other tag
    // throws MarshallTypeError before any output.
    if ((tag != -1) && (tag != M_KeyType.RC5))
      throw new MarshallTypeError("In M_KeyType_GenParams_RC5 tag not legal value: " + tag);
    // Null fields go through marshallNull, so the stream always holds two word slots for the
    // reader's two M_Word reads.
    if (this.rounds == null)
      M_Word.marshallNull(context);
    else
      this.rounds.marshall(context);
    if (this.lenbytes == null)
      M_Word.marshallNull(context);
    else
      this.lenbytes.marshall(context);
  }

  public void printout(PrintoutContext context)
  {
    context.pushIndent(".rounds");
    if (this.rounds == null)
      M_Word.printoutNull(context);
    else {
      this.rounds.printout(context);
    }
    context.popIndent();
    context.pushIndent(".lenbytes");
    if (this.lenbytes == null)
      M_Word.printoutNull(context);
    else {
      this.lenbytes.printout(context);
    }
    context.popIndent();
  }

  public boolean equals(Object other)
  {
    if (!(other instanceof M_KeyType_GenParams_RC5)) {
      return false;
    }
    M_KeyType_GenParams_RC5 t = (M_KeyType_GenParams_RC5)other;
    if (this.rounds == null)
    {
      if (t.rounds != null)
        return false; } else if (!this.rounds.equals(t.rounds)) {
      return false;
    }
    if (this.lenbytes == null)
    {
      if (t.lenbytes != null)
        return false; } else if (!this.lenbytes.equals(t.lenbytes)) {
      return false;
    }
    return true;
  }

  public int hashCode()
  {
    int result = 0;
    // Null fields count as 0 in the multiply-by-31 scheme, so both-null gives 0.
    result = 31 * result + (this.rounds == null ? 0 : this.rounds.hashCode());
    result = 31 * result + (this.lenbytes == null ? 0 : this.lenbytes.hashCode());
    return result;
  }

  public M_KeyType_GenParams_RC5()
  {
  }

  public M_KeyType_GenParams_RC5(UnmarshallContext context)
    throws UnmarshallNoDataLeft, MarshallTypeError
  {
    // The read order must match marshall: rounds first, then lenbytes.
    this.rounds = new M_Word(context);
    this.lenbytes = new M_Word(context);
  }
}
