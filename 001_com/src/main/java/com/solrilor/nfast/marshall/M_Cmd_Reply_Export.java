/*
 * Holds the Export reply, whose one field is the exported key data, and writes, reads, prints and
 * compares it. marshall rejects a null data field with a type error, so a reply built with the
 * empty constructor must have data set before it is sent.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_Export extends M_Cmd_Reply implements Marshallable {

  public void marshall(MarshallContext ctx) throws MarshallTypeError {
    marshall(ctx, -1);
  }

  public M_KeyData data;

  public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError {
    // Accepts -1, meaning no expected tag, or the Export command code only.
    if (tag!=-1 && tag!=M_Cmd.Export)
      throw new MarshallTypeError("In M_Cmd_Reply_Export tag not legal value: "+tag);

    if (data==null)
      throw new MarshallTypeError("Field data of M_Cmd_Reply_Export may not be null");
    data.marshall(ctx);
  }

  public void printout(PrintoutContext ctx) {
    ctx.pushIndent(".data");
    data.printout(ctx); ctx.popIndent();
  }
  public boolean equals(Object o) {
    if (!(o instanceof M_Cmd_Reply_Export)) return false;
    M_Cmd_Reply_Export s= (M_Cmd_Reply_Export)o;

    if (data==null) { if (s.data!=null) return false; }
    else if (!data.equals(s.data)) return false;

    return true;
  }

  public int hashCode() {
    long hash=0l;
    // A null data field hashes to 0.
    hash = 31*hash + (data==null ? 0 : data.hashCode());
    return (int)hash;
  }

    public M_Cmd_Reply_Export() { }
    public M_Cmd_Reply_Export(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError {

    data=new M_KeyData(ctx);
  }

}
