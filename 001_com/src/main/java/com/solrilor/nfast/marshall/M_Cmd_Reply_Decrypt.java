/*
 * Holds the Decrypt reply, made of one plaintext value, and moves it between object and wire form
 * in both directions, with printing, equality and hashing as well. marshall and the reading
 * constructor each handle only that value, so the reply's wire form is the plaintext's own.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_Decrypt extends M_Cmd_Reply implements Marshallable {

  public void marshall(MarshallContext ctx) throws MarshallTypeError {
    marshall(ctx, -1);
  }

  public M_PlainText plain;

  public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError {
    // Accepts -1, which means no expected tag, or the Decrypt command code.
    if (tag!=-1 && tag!=M_Cmd.Decrypt)
      throw new MarshallTypeError("In M_Cmd_Reply_Decrypt tag not legal value: "+tag);

    if (plain==null)
      throw new MarshallTypeError("Field plain of M_Cmd_Reply_Decrypt may not be null");
    plain.marshall(ctx);
  }

  public void printout(PrintoutContext ctx) {
    ctx.pushIndent(".plain");
    plain.printout(ctx); ctx.popIndent();
  }
  public boolean equals(Object o) {
    if (!(o instanceof M_Cmd_Reply_Decrypt)) return false;
    M_Cmd_Reply_Decrypt s= (M_Cmd_Reply_Decrypt)o;

    if (plain==null) { if (s.plain!=null) return false; }
    else if (!plain.equals(s.plain)) return false;

    return true;
  }

  public int hashCode() {
    long hash=0l;
    // A null plaintext hashes to 0.
    hash = 31*hash + (plain==null ? 0 : plain.hashCode());
    return (int)hash;
  }

    public M_Cmd_Reply_Decrypt() { }
    public M_Cmd_Reply_Decrypt(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError {

    plain=new M_PlainText(ctx);
  }

}
