/*
 * Holds one length word, written and read as a single M_Word, with printout, equals and hashCode
 * covering just that field. Unlike the other parameter classes, its marshall accepts a set of tags
 * rather than one.
 */
package com.solrilor.nfast.marshall;

public class M_KeyType_GenParams_Random extends M_KeyType_GenParams implements Marshallable
{
  public M_Word lenbytes;
  
  public void marshall(MarshallContext context)
    throws MarshallTypeError
  {
    marshall(context, -1);
  }

  public void marshall(MarshallContext context, int tag) throws MarshallTypeError {
    // Besides -1, which skips the check, the Random key type and the fixed tags 15, 18 and 25 to
    // 28 pass; any other tag throws MarshallTypeError before anything is written.
    if ((tag != -1) && (tag != M_KeyType.Random) && (tag != 15) && (tag != 18) && (tag != 25) && (tag != 26) && (tag != 27) && (tag != 28))
    {
      throw new MarshallTypeError("In M_KeyType_GenParams_Random tag not legal value: " + tag);
    }
    // A null lenbytes still writes a placeholder through marshallNull, so the reader's single
    // M_Word read has data.
    if (this.lenbytes == null)
      M_Word.marshallNull(context);
    else
      this.lenbytes.marshall(context);
  }

  public void printout(PrintoutContext context)
  {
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
    if (!(other instanceof M_KeyType_GenParams_Random)) {
      return false;
    }
    M_KeyType_GenParams_Random t = (M_KeyType_GenParams_Random)other;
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
    result = 31 * result + (this.lenbytes == null ? 0 : this.lenbytes.hashCode());
    return result;
  }

  public M_KeyType_GenParams_Random()
  {
  }

  public M_KeyType_GenParams_Random(UnmarshallContext context)
    throws UnmarshallNoDataLeft, MarshallTypeError
  {
    this.lenbytes = new M_Word(context);
  }
}
