/*
 * Holds the CreateSEEWorld reply, which carries one world ID, and writes it to a marshall context,
 * prints it, compares it and reads it back from an unmarshall context. The reply adds nothing
 * around the world ID, so its bytes are exactly what the world ID writes.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_CreateSEEWorld extends M_Cmd_Reply implements Marshallable {

  public void marshall(MarshallContext ctx) throws MarshallTypeError {
    marshall(ctx, -1);
  }

  public M_WorldID worldid;

  public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError {
    // A tag of -1 skips the check; any value other than the CreateSEEWorld code throws.
    if (tag!=-1 && tag!=M_Cmd.CreateSEEWorld)
      throw new MarshallTypeError("In M_Cmd_Reply_CreateSEEWorld tag not legal value: "+tag);

    // A null world ID throws before this method writes any byte.
    if (worldid==null)
      throw new MarshallTypeError("Field worldid of M_Cmd_Reply_CreateSEEWorld may not be null");
    worldid.marshall(ctx);
  }

  public void printout(PrintoutContext ctx) {
    ctx.pushIndent(".worldid");
    worldid.printout(ctx); ctx.popIndent();
  }
  public boolean equals(Object o) {
    if (!(o instanceof M_Cmd_Reply_CreateSEEWorld)) return false;
    M_Cmd_Reply_CreateSEEWorld s= (M_Cmd_Reply_CreateSEEWorld)o;

    if (worldid==null) { if (s.worldid!=null) return false; }
    else if (!worldid.equals(s.worldid)) return false;

    return true;
  }

  public int hashCode() {
    long hash=0l;
    hash = 31*hash + (worldid==null ? 0 : worldid.hashCode());
    return (int)hash;
  }

    public M_Cmd_Reply_CreateSEEWorld() { }
    public M_Cmd_Reply_CreateSEEWorld(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError {

    worldid=new M_WorldID(ctx);
  }

}
