/*
 * Holds the Duplicate reply, whose one field is the new key ID, and converts it to and from the
 * wire form, prints it and compares it by value. Reading builds the key ID straight from the
 * unmarshall context, and writing refuses a null one.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_Duplicate extends M_Cmd_Reply implements Marshallable {

  public void marshall(MarshallContext ctx) throws MarshallTypeError {
    marshall(ctx, -1);
  }

  public M_KeyID newkey;

  public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError {
    // A tag of -1 disables the check; any code other than Duplicate throws.
    if (tag!=-1 && tag!=M_Cmd.Duplicate)
      throw new MarshallTypeError("In M_Cmd_Reply_Duplicate tag not legal value: "+tag);

    if (newkey==null)
      throw new MarshallTypeError("Field newkey of M_Cmd_Reply_Duplicate may not be null");
    newkey.marshall(ctx);
  }

  public void printout(PrintoutContext ctx) {
    ctx.pushIndent(".newkey");
    newkey.printout(ctx); ctx.popIndent();
  }
  public boolean equals(Object o) {
    if (!(o instanceof M_Cmd_Reply_Duplicate)) return false;
    M_Cmd_Reply_Duplicate s= (M_Cmd_Reply_Duplicate)o;

    if (newkey==null) { if (s.newkey!=null) return false; }
    else if (!newkey.equals(s.newkey)) return false;

    return true;
  }

  public int hashCode() {
    long hash=0l;
    // A null key ID hashes to 0.
    hash = 31*hash + (newkey==null ? 0 : newkey.hashCode());
    return (int)hash;
  }

    public M_Cmd_Reply_Duplicate() { }
    public M_Cmd_Reply_Duplicate(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError {

    newkey=new M_KeyID(ctx);
  }

}
