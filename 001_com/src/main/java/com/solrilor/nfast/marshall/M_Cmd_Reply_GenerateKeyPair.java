/*
 * Holds the GenerateKeyPair reply and converts it to and from the wire form. The form is a flags
 * word, the private and public key IDs, then a private-key certificate if bit 0 is set and a
 * public-key certificate if bit 1 is set. The flags word comes first because reading depends on it
 * to know which certificates follow. marshall and the reading constructor must keep one field
 * order.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_GenerateKeyPair extends M_Cmd_Reply implements Marshallable {

  public void marshall(MarshallContext ctx) throws MarshallTypeError {
    marshall(ctx, -1);
  }

  public static final int flags_certpriv=1<<0; /* bit 0 */
  /**
   * Bit 1 has value 2, so flags 3 means both certificates are present and flags 2 means only the
   * public one.
   */
  public static final int flags_certpub=1<<1; /* bit 1 */
  public long flags;
  public M_KeyID keypriv;
  public M_KeyID keypub;
  public M_ModuleCert certpriv;
  public M_ModuleCert certpub;

  public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError {
    // A tag of -1 skips the check; otherwise only the GenerateKeyPair code is accepted.
    if (tag!=-1 && tag!=M_Cmd.GenerateKeyPair)
      throw new MarshallTypeError("In M_Cmd_Reply_GenerateKeyPair tag not legal value: "+tag);

    ctx.stuffWord(flags);

    if (keypriv==null)
      throw new MarshallTypeError("Field keypriv of M_Cmd_Reply_GenerateKeyPair may not be null");
    keypriv.marshall(ctx);

    if (keypub==null)
      throw new MarshallTypeError("Field keypub of M_Cmd_Reply_GenerateKeyPair may not be null");
    keypub.marshall(ctx);

    // Certificates follow the two key IDs in bit order, private before public; with flags 2 only
    // the public certificate is written.
    if ((flags&flags_certpriv)!=0l) {
      certpriv.marshall(ctx);
    }
    if ((flags&flags_certpub)!=0l) {
      certpub.marshall(ctx);
    }
  }

  public void printout(PrintoutContext ctx) {
    ctx.print(".flags= ");
    // With flags 3 the line reads ".flags= certpriv certpub 3".
    if ((flags&flags_certpriv)!=0l) ctx.print("certpriv ");
    if ((flags&flags_certpub)!=0l) ctx.print("certpub ");
    ctx.print(flags);
    ctx.println("");


    ctx.pushIndent(".keypriv");
    keypriv.printout(ctx); ctx.popIndent();
    ctx.pushIndent(".keypub");
    keypub.printout(ctx); ctx.popIndent();
    if ((flags&flags_certpriv)!=0l) {
      ctx.pushIndent(".certpriv");
      certpriv.printout(ctx); ctx.popIndent();
    }
    if ((flags&flags_certpub)!=0l) {
      ctx.pushIndent(".certpub");
      certpub.printout(ctx); ctx.popIndent();
    }
  }
  public boolean equals(Object o) {
    if (!(o instanceof M_Cmd_Reply_GenerateKeyPair)) return false;
    M_Cmd_Reply_GenerateKeyPair s= (M_Cmd_Reply_GenerateKeyPair)o;

    // Compares every field, including certificates whose bits are clear.
    if (flags!=s.flags) return false;
    if (keypriv==null) { if (s.keypriv!=null) return false; }
    else if (!keypriv.equals(s.keypriv)) return false;
    if (keypub==null) { if (s.keypub!=null) return false; }
    else if (!keypub.equals(s.keypub)) return false;
    if (certpriv==null) { if (s.certpriv!=null) return false; }
    else if (!certpriv.equals(s.certpriv)) return false;
    if (certpub==null) { if (s.certpub!=null) return false; }
    else if (!certpub.equals(s.certpub)) return false;

    return true;
  }

  public int hashCode() {
    long hash=0l;
    // With flags 3 and all objects null the steps give 3, 93, 2883, 89373, 2770563, which fits in
    // an int.
    hash = 31*hash + flags;
    hash = 31*hash + (keypriv==null ? 0 : keypriv.hashCode());
    hash = 31*hash + (keypub==null ? 0 : keypub.hashCode());
    hash = 31*hash + (certpriv==null ? 0 : certpriv.hashCode());
    hash = 31*hash + (certpub==null ? 0 : certpub.hashCode());
    return (int)hash;
  }

    public M_Cmd_Reply_GenerateKeyPair() { }
    public M_Cmd_Reply_GenerateKeyPair(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError {

    flags=ctx.pullWord();

    keypriv=new M_KeyID(ctx);

    keypub=new M_KeyID(ctx);

    if ((flags&flags_certpriv)!=0l) {
      certpriv=new M_ModuleCert(ctx);
    }
    if ((flags&flags_certpub)!=0l) {
      certpub=new M_ModuleCert(ctx);
    }
  }

}
