/*
 * Carries generation parameters for the Wrapped key type as a flags word followed by a length
 * word, with no optional parts. marshall writes them in that order, and the UnmarshallContext
 * constructor reads them back the same way. printout shows flags only as a number, because no bit
 * names are defined here.
 */
package com.solrilor.nfast.marshall;

public class M_KeyType_GenParams_Wrapped extends M_KeyType_GenParams implements Marshallable
{
  public long flags;
  
  public M_Word length;
  
  public void marshall(MarshallContext context)
    throws MarshallTypeError
  {
    marshall(context, -1);
  }

  public void marshall(MarshallContext context, int tag) throws MarshallTypeError {
    // -1 skips the check; any tag other than the Wrapped key type throws MarshallTypeError before
    // anything is written.
    if ((tag != -1) && (tag != M_KeyType.Wrapped))
      throw new MarshallTypeError("In M_KeyType_GenParams_Wrapped tag not legal value: " + tag);
    context.stuffWord(this.flags);
    // A null length is still written through marshallNull, so the reader's M_Word read finds its
    // slot.
    if (this.length == null)
      M_Word.marshallNull(context);
    else
      this.length.marshall(context);
  }

  public void printout(PrintoutContext context)
  {
    context.print(".flags= ");
    context.print(this.flags);
    context.println("");
    context.pushIndent(".length");
    if (this.length == null)
      M_Word.printoutNull(context);
    else {
      this.length.printout(context);
    }
    context.popIndent();
  }

  public boolean equals(Object other)
  {
    if (!(other instanceof M_KeyType_GenParams_Wrapped)) {
      return false;
    }
    M_KeyType_GenParams_Wrapped t = (M_KeyType_GenParams_Wrapped)other;
    if (this.flags != t.flags)
      return false;
    if (this.length == null)
    {
      if (t.length != null)
        return false; } else if (!this.length.equals(t.length)) {
      return false;
    }
    return true;
  }

  public int hashCode()
  {
    int result = 0;
    // The long flags is cast to int, so only its low 32 bits affect the hash.
    result = 31 * result + (int)this.flags;
    result = 31 * result + (this.length == null ? 0 : this.length.hashCode());
    return result;
  }

  public M_KeyType_GenParams_Wrapped()
  {
  }

  public M_KeyType_GenParams_Wrapped(UnmarshallContext context)
    throws UnmarshallNoDataLeft, MarshallTypeError
  {
    this.flags = context.pullWord();
    this.length = new M_Word(context);
  }
}
