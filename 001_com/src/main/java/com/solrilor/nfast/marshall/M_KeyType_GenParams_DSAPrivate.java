/*
 * Carries DSA private key generation parameters on the wire as a flags word, then a length word,
 * then a discrete-log group that is present only when the dlg bit is set. The UnmarshallContext
 * constructor reads the fields in the same order that marshall writes them, so the two must change
 * together. printout follows that order for display. equals and hashCode look at every field
 * whatever the flags say.
 */
package com.solrilor.nfast.marshall;

public class M_KeyType_GenParams_DSAPrivate extends M_KeyType_GenParams implements Marshallable
{
  public long flags;
  
  public M_Word lenbits;
  
  public M_DSADiscreteLogGroup dlg;
  
  public void marshall(MarshallContext context)
    throws MarshallTypeError
  {
    marshall(context, -1);
  }

  public void marshall(MarshallContext context, int tag) throws MarshallTypeError {
    // Tag -1 means there is no union tag to check; any other value must be the DSAPrivate key
    // type, or MarshallTypeError is thrown before anything is written.
    if ((tag != -1) && (tag != M_KeyType.DSAPrivate))
      throw new MarshallTypeError("In M_KeyType_GenParams_DSAPrivate tag not legal value: " + tag);
    context.stuffWord(this.flags);
    // A null lenbits still takes a slot in the stream through marshallNull, so the reader's M_Word
    // read and any later group stay aligned.
    if (this.lenbits == null)
      M_Word.marshallNull(context);
    else {
      this.lenbits.marshall(context);
    }
    // The dlg bit alone decides whether the group is written, so with the bit set dlg must be
    // non-null.
    if ((this.flags & flags_dlg) != 0L)
      this.dlg.marshall(context);
  }

  public void printout(PrintoutContext context)
  {
    context.print(".flags= ");
    if ((this.flags & flags_dlg) != 0L)
      context.print("dlg ");
    if ((this.flags & flags_Strict) != 0L)
      context.print("Strict ");
    context.print(this.flags);
    context.println("");
    context.pushIndent(".lenbits");
    if (this.lenbits == null)
      M_Word.printoutNull(context);
    else {
      this.lenbits.printout(context);
    }
    context.popIndent();
    if ((this.flags & flags_dlg) != 0L)
    {
      context.pushIndent(".dlg");
      this.dlg.printout(context);
      context.popIndent();
    }
  }

  public boolean equals(Object other)
  {
    if (!(other instanceof M_KeyType_GenParams_DSAPrivate)) {
      return false;
    }
    M_KeyType_GenParams_DSAPrivate t = (M_KeyType_GenParams_DSAPrivate)other;
    if (this.flags != t.flags)
      return false;
    if (this.lenbits == null)
    {
      if (t.lenbits != null)
        return false; } else if (!this.lenbits.equals(t.lenbits)) {
      return false;
    }
    if (this.dlg == null)
    {
      if (t.dlg != null)
        return false; } else if (!this.dlg.equals(t.dlg)) {
      return false;
    }
    return true;
  }

  public int hashCode()
  {
    int result = 0;
    // Casting the long flags to int keeps only its low 32 bits; equal objects still hash alike
    // because equals compares the full value.
    result = 31 * result + (int)this.flags;
    result = 31 * result + (this.lenbits == null ? 0 : this.lenbits.hashCode());
    result = 31 * result + (this.dlg == null ? 0 : this.dlg.hashCode());
    return result;
  }

  public M_KeyType_GenParams_DSAPrivate()
  {
  }

  public M_KeyType_GenParams_DSAPrivate(UnmarshallContext context)
    throws UnmarshallNoDataLeft, MarshallTypeError
  {
    this.flags = context.pullWord();
    this.lenbits = new M_Word(context);
    if ((this.flags & flags_dlg) != 0L)
      this.dlg = new M_DSADiscreteLogGroup(context);
  }

  public static final int flags_dlg = 1;

  public static final int flags_Strict = 2;
}
