/*
 * Holds RC2 generation parameters as two words, kbits then lenbytes, with no flags and no optional
 * parts. marshall and the UnmarshallContext constructor handle the fields in that same fixed
 * order. printout shows each field under its own indent. equals and hashCode treat a null field as
 * matching only another null field.
 */
package com.solrilor.nfast.marshall;

public class M_KeyType_GenParams_RC2 extends M_KeyType_GenParams implements Marshallable
{
  public M_Word kbits;
  
  public M_Word lenbytes;
  
  public void marshall(MarshallContext context)
    throws MarshallTypeError
  {
    marshall(context, -1);
  }

  public void marshall(MarshallContext context, int tag) throws MarshallTypeError {
    // With tag -1 no check is made; any other tag must be the RC2 key type, or MarshallTypeError
    // is raised before any output.
    if ((tag != -1) && (tag != M_KeyType.RC2))
      throw new MarshallTypeError("In M_KeyType_GenParams_RC2 tag not legal value: " + tag);
    // A null field is still written through marshallNull, so the reader's two M_Word reads find
    // two slots in order.
    if (this.kbits == null)
      M_Word.marshallNull(context);
    else
      this.kbits.marshall(context);
    if (this.lenbytes == null)
      M_Word.marshallNull(context);
    else
      this.lenbytes.marshall(context);
  }

  public void printout(PrintoutContext context)
  {
    context.pushIndent(".kbits");
    if (this.kbits == null)
      M_Word.printoutNull(context);
    else {
      this.kbits.printout(context);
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
    if (!(other instanceof M_KeyType_GenParams_RC2)) {
      return false;
    }
    M_KeyType_GenParams_RC2 t = (M_KeyType_GenParams_RC2)other;
    if (this.kbits == null)
    {
      if (t.kbits != null)
        return false; } else if (!this.kbits.equals(t.kbits)) {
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
    // Null fields count as 0, so an instance with both fields null hashes to 0.
    result = 31 * result + (this.kbits == null ? 0 : this.kbits.hashCode());
    result = 31 * result + (this.lenbytes == null ? 0 : this.lenbytes.hashCode());
    return result;
  }

  public M_KeyType_GenParams_RC2()
  {
  }

  public M_KeyType_GenParams_RC2(UnmarshallContext context)
    throws UnmarshallNoDataLeft, MarshallTypeError
  {
    // Both words are always read, matching the two slots that marshall always writes.
    this.kbits = new M_Word(context);
    this.lenbytes = new M_Word(context);
  }
}
