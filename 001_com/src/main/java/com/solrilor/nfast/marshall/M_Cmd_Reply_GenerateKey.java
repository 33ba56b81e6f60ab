/*
 * Holds the GenerateKey reply and converts it to and from the wire form: a flags word, the key ID,
 * then a module certificate only when bit 0 of flags is set. The reading constructor reads flags
 * first to decide whether a certificate follows, so marshall must keep the same order.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_GenerateKey extends M_Cmd_Reply implements Marshallable {

  public void marshall(MarshallContext ctx) throws MarshallTypeError {
    marshall(ctx, -1);
  }

  public static final int flags_cert=1<<0; /* bit 0 */
  public long flags;
  public M_KeyID key;
  public M_ModuleCert cert;

  public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError {
    // Only -1, meaning no check, or the GenerateKey code is accepted.
    if (tag!=-1 && tag!=M_Cmd.GenerateKey)
      throw new MarshallTypeError("In M_Cmd_Reply_GenerateKey tag not legal value: "+tag);

    ctx.stuffWord(flags);

    if (key==null)
      throw new MarshallTypeError("Field key of M_Cmd_Reply_GenerateKey may not be null");
    key.marshall(ctx);

    // With flags 0 the certificate is left out even if the field is set; with flags 1 it is
    // written after the key.
    if ((flags&flags_cert)!=0l) {
      cert.marshall(ctx);
    }
  }

  public void printout(PrintoutContext ctx) {
    ctx.print(".flags= ");
    if ((flags&flags_cert)!=0l) ctx.print("cert ");
    ctx.print(flags);
    ctx.println("");


    ctx.pushIndent(".key");
    key.printout(ctx); ctx.popIndent();
    if ((flags&flags_cert)!=0l) {
      ctx.pushIndent(".cert");
      cert.printout(ctx); ctx.popIndent();
    }
  }
  public boolean equals(Object o) {
    if (!(o instanceof M_Cmd_Reply_GenerateKey)) return false;
    M_Cmd_Reply_GenerateKey s= (M_Cmd_Reply_GenerateKey)o;

    if (flags!=s.flags) return false;
    if (key==null) { if (s.key!=null) return false; }
    else if (!key.equals(s.key)) return false;
    if (cert==null) { if (s.cert!=null) return false; }
    else if (!cert.equals(s.cert)) return false;

    return true;
  }

  public int hashCode() {
    long hash=0l;
    // Flags 1 with key and cert null gives 1, then 31, then 961.
    hash = 31*hash + flags;
    hash = 31*hash + (key==null ? 0 : key.hashCode());
    hash = 31*hash + (cert==null ? 0 : cert.hashCode());
    return (int)hash;
  }

    public M_Cmd_Reply_GenerateKey() { }
    public M_Cmd_Reply_GenerateKey(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError {

    flags=ctx.pullWord();

    key=new M_KeyID(ctx);

    if ((flags&flags_cert)!=0l) {
      cert=new M_ModuleCert(ctx);
    }
  }

}
