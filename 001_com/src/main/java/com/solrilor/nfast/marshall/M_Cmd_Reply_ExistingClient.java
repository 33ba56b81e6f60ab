/*
 * Holds the ExistingClient reply, which is a single flags word, and writes, reads, prints,
 * compares and hashes it. No flag bits are named here, so printout shows only the number and every
 * bit is written and compared as given.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_ExistingClient extends M_Cmd_Reply implements Marshallable {

  public void marshall(MarshallContext ctx) throws MarshallTypeError {
    marshall(ctx, -1);
  }

  public long flags;

  public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError {
    // A tag of -1 skips the check; any other value than the ExistingClient code throws.
    if (tag!=-1 && tag!=M_Cmd.ExistingClient)
      throw new MarshallTypeError("In M_Cmd_Reply_ExistingClient tag not legal value: "+tag);

    ctx.stuffWord(flags);
  }

  public void printout(PrintoutContext ctx) {
    ctx.print(".flags= ");
    ctx.print(flags);
    ctx.println("");

  }
  public boolean equals(Object o) {
    if (!(o instanceof M_Cmd_Reply_ExistingClient)) return false;
    M_Cmd_Reply_ExistingClient s= (M_Cmd_Reply_ExistingClient)o;

    if (flags!=s.flags) return false;

    return true;
  }

  public int hashCode() {
    long hash=0l;
    // With flags 5 the hash is 5, the low 32 bits of the long.
    hash = 31*hash + flags;
    return (int)hash;
  }

    public M_Cmd_Reply_ExistingClient() { }
    public M_Cmd_Reply_ExistingClient(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError {

    flags=ctx.pullWord();

  }

}
