/*
 * Wraps one state word that is sent as a single word on the wire; printout pairs its name from
 * M_LogTokenShareState with the raw number.
 */
package com.solrilor.nfast.marshall;

public class M_LogTokenShareInfo implements Marshallable
{
  public long state;
  
  public void marshall(MarshallContext context)
    throws MarshallTypeError
  {
    context.stuffWord(this.state);
  }

  public void printout(PrintoutContext context)
  {
    // State 2 prints ".state= NotYetWritten 2"; an unknown value prints "???" followed by the
    // number.
    context.println(".state= " + M_LogTokenShareState.toString(this.state) + " " + this.state);
  }

  public boolean equals(Object other)
  {
    if (!(other instanceof M_LogTokenShareInfo)) {
      return false;
    }
    M_LogTokenShareInfo t = (M_LogTokenShareInfo)other;
    if (this.state != t.state)
      return false;
    return true;
  }

  public int hashCode()
  {
    int result = 0;
    // The cast keeps only the low 32 bits of state for hashing.
    result = 31 * result + (int)this.state;
    return result;
  }

  public M_LogTokenShareInfo()
  {
  }

  public M_LogTokenShareInfo(UnmarshallContext context)
    throws UnmarshallNoDataLeft, MarshallTypeError
  {
    this.state = context.pullWord();
  }
}
