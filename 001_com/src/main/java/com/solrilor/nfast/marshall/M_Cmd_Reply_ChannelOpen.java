/*
 * Holds the ChannelOpen reply and converts it to and from the wire form: a flags word, the idch
 * key ID, an IV only when bit 0 of flags is set, then openinfo. The marshall method and the
 * reading constructor must walk the fields in this same order. The flags word decides whether the
 * IV is present in both directions.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_ChannelOpen extends M_Cmd_Reply implements Marshallable {

  public void marshall(MarshallContext ctx) throws MarshallTypeError {
    // Passing -1 skips the tag check in the two-argument form.
    marshall(ctx, -1);
  }

  public static final int flags_new_iv=1<<0; /* bit 0 */
  public long flags;
  public M_KeyID idch;
  public M_IV new_iv;
  public M_ChannelOpenInfo openinfo;

  public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError {
    // Accepts -1 or the ChannelOpen command code only; any other tag, such as another command's
    // code, throws before anything is written.
    if (tag!=-1 && tag!=M_Cmd.ChannelOpen)
      throw new MarshallTypeError("In M_Cmd_Reply_ChannelOpen tag not legal value: "+tag);

    ctx.stuffWord(flags);

    if (idch==null)
      throw new MarshallTypeError("Field idch of M_Cmd_Reply_ChannelOpen may not be null");
    idch.marshall(ctx);

    // The IV is written only when flags has bit 0 set; with flags 0 the new_iv field is ignored
    // even if it holds a value.
    if ((flags&flags_new_iv)!=0l) {
      new_iv.marshall(ctx);
    }
    if (openinfo==null)
      throw new MarshallTypeError("Field openinfo of M_Cmd_Reply_ChannelOpen may not be null");
    openinfo.marshall(ctx);
  }

  public void printout(PrintoutContext ctx) {
    ctx.print(".flags= ");
    // Set bits are named before the raw number, so flags 1 prints as "new_iv 1".
    if ((flags&flags_new_iv)!=0l) ctx.print("new_iv ");
    ctx.print(flags);
    ctx.println("");


    ctx.pushIndent(".idch");
    idch.printout(ctx); ctx.popIndent();
    if ((flags&flags_new_iv)!=0l) {
      ctx.pushIndent(".new_iv");
      new_iv.printout(ctx); ctx.popIndent();
    }
    ctx.pushIndent(".openinfo");
    openinfo.printout(ctx); ctx.popIndent();
  }
  public boolean equals(Object o) {
    if (!(o instanceof M_Cmd_Reply_ChannelOpen)) return false;
    M_Cmd_Reply_ChannelOpen s= (M_Cmd_Reply_ChannelOpen)o;

    // Compares every field, including new_iv whether or not its flag bit is set.
    if (flags!=s.flags) return false;
    if (idch==null) { if (s.idch!=null) return false; }
    else if (!idch.equals(s.idch)) return false;
    if (new_iv==null) { if (s.new_iv!=null) return false; }
    else if (!new_iv.equals(s.new_iv)) return false;
    if (openinfo==null) { if (s.openinfo!=null) return false; }
    else if (!openinfo.equals(s.openinfo)) return false;

    return true;
  }

  public int hashCode() {
    // Folds the fields into a long with multiplier 31 and keeps the low 32 bits; with flags 1 and
    // all objects null the steps give 1, 31, 961, 29791.
    long hash=0l;
    hash = 31*hash + flags;
    hash = 31*hash + (idch==null ? 0 : idch.hashCode());
    hash = 31*hash + (new_iv==null ? 0 : new_iv.hashCode());
    hash = 31*hash + (openinfo==null ? 0 : openinfo.hashCode());
    return (int)hash;
  }

    public M_Cmd_Reply_ChannelOpen() { }
    public M_Cmd_Reply_ChannelOpen(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError {

    // The flags word is read first because it decides whether an IV follows the key ID.
    flags=ctx.pullWord();

    idch=new M_KeyID(ctx);

    if ((flags&flags_new_iv)!=0l) {
      new_iv=new M_IV(ctx);
    }
    openinfo=new M_ChannelOpenInfo(ctx);
  }

}
