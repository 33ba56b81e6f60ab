/*
 * Holds the ChannelUpdate reply, whose only content is the output byte block, and writes, prints,
 * compares and reads it. Unlike the other replies here, a null output is allowed. marshall and
 * printout hand the null case to static helpers on the byte block type instead of throwing.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_ChannelUpdate extends M_Cmd_Reply implements Marshallable {

  public void marshall(MarshallContext ctx) throws MarshallTypeError {
    marshall(ctx, -1);
  }

  public M_ByteBlock output;

  public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError {
    // Only -1, meaning no check, or the ChannelUpdate command code is accepted.
    if (tag!=-1 && tag!=M_Cmd.ChannelUpdate)
      throw new MarshallTypeError("In M_Cmd_Reply_ChannelUpdate tag not legal value: "+tag);

    if (output==null) M_ByteBlock.marshallNull(ctx);
    else output.marshall(ctx);
  }

  public void printout(PrintoutContext ctx) {
    ctx.pushIndent(".output");
    if (output==null) M_ByteBlock.printoutNull(ctx);
    else output.printout(ctx);
    ctx.popIndent();
  }
  public boolean equals(Object o) {
    if (!(o instanceof M_Cmd_Reply_ChannelUpdate)) return false;
    M_Cmd_Reply_ChannelUpdate s= (M_Cmd_Reply_ChannelUpdate)o;

    if (output==null) { if (s.output!=null) return false; }
    else if (!output.equals(s.output)) return false;

    return true;
  }

  public int hashCode() {
    long hash=0l;
    // With output null the hash is 0.
    hash = 31*hash + (output==null ? 0 : output.hashCode());
    return (int)hash;
  }

    public M_Cmd_Reply_ChannelUpdate() { }
    public M_Cmd_Reply_ChannelUpdate(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError {

    output=new M_ByteBlock(ctx);
  }

}
