/*
 * Holds the DeriveKey reply, which returns one key ID, and writes, prints, compares and reads it.
 * The key ID must be set before marshall, which throws a type error rather than writing an empty
 * reply.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_DeriveKey extends M_Cmd_Reply implements Marshallable {

  public void marshall(MarshallContext ctx) throws MarshallTypeError {
    marshall(ctx, -1);
  }

  public M_KeyID key;

  public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError {
    // Only -1 or the DeriveKey command code passes; other tags throw.
    if (tag!=-1 && tag!=M_Cmd.DeriveKey)
      throw new MarshallTypeError("In M_Cmd_Reply_DeriveKey tag not legal value: "+tag);

    if (key==null)
      throw new MarshallTypeError("Field key of M_Cmd_Reply_DeriveKey may not be null");
    key.marshall(ctx);
  }

  public void printout(PrintoutContext ctx) {
    ctx.pushIndent(".key");
    key.printout(ctx); ctx.popIndent();
  }
  public boolean equals(Object o) {
    if (!(o instanceof M_Cmd_Reply_DeriveKey)) return false;
    M_Cmd_Reply_DeriveKey s= (M_Cmd_Reply_DeriveKey)o;

    if (key==null) { if (s.key!=null) return false; }
    else if (!key.equals(s.key)) return false;

    return true;
  }

  public int hashCode() {
    long hash=0l;
    // Replies with equal keys give equal hashes, matching equals; a null key gives 0.
    hash = 31*hash + (key==null ? 0 : key.hashCode());
    return (int)hash;
  }

    public M_Cmd_Reply_DeriveKey() { }
    public M_Cmd_Reply_DeriveKey(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError {

    key=new M_KeyID(ctx);
  }

}
